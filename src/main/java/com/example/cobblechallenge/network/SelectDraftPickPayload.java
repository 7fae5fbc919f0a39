package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Picks one of the offered Draft options. */
public record SelectDraftPickPayload(int index, long selectionId) implements class_8710 {
    public static final class_8710.class_9154<SelectDraftPickPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "select_draft_pick"));
    public static final class_9139<class_9129, SelectDraftPickPayload> CODEC = new class_9139<class_9129, SelectDraftPickPayload>() {
        @Override
        public SelectDraftPickPayload decode(class_9129 buf) {
            return new SelectDraftPickPayload(buf.readInt(), buf.readLong());
        }
        @Override
        public void encode(class_9129 buf, SelectDraftPickPayload payload) {
            buf.writeInt(payload.index());
            buf.writeLong(payload.selectionId());
        }
    };

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
