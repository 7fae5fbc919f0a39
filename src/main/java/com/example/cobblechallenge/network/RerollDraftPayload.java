package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Pays to reroll the current Draft offer at the price the client saw. */
public record RerollDraftPayload(long selectionId, int expectedPrice) implements class_8710 {
    public static final class_8710.class_9154<RerollDraftPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "reroll_draft"));
    public static final class_9139<class_9129, RerollDraftPayload> CODEC = new class_9139<class_9129, RerollDraftPayload>() {
        @Override
        public RerollDraftPayload decode(class_9129 buf) {
            return new RerollDraftPayload(buf.readLong(), buf.readInt());
        }
        @Override
        public void encode(class_9129 buf, RerollDraftPayload payload) {
            buf.writeLong(payload.selectionId());
            buf.writeInt(payload.expectedPrice());
        }
    };

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
