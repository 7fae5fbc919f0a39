package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Pauses the current Draft selection. */
public record PauseDraftPayload(long selectionId) implements class_8710 {
    public static final class_8710.class_9154<PauseDraftPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "pause_draft"));
    public static final class_9139<class_9129, PauseDraftPayload> CODEC = new class_9139<class_9129, PauseDraftPayload>() {
        @Override
        public PauseDraftPayload decode(class_9129 buf) {
            return new PauseDraftPayload(buf.readLong());
        }
        @Override
        public void encode(class_9129 buf, PauseDraftPayload payload) {
            buf.writeLong(payload.selectionId());
        }
    };

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
