/*
 * Sends one reward string under a 256 limit, and encode and decode handle only that field.
 */
package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** What the last Mystery Box gave. */
public record GachaResultPayload(String reward) implements class_8710 {
    public static final class_8710.class_9154<GachaResultPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "gacha_result"));
    public static final class_9139<class_9129, GachaResultPayload> CODEC = new class_9139<class_9129, GachaResultPayload>() {
        @Override
        public GachaResultPayload decode(class_9129 buf) {
            // Keep this 256 equal to the one in encode so any reward text that can be written can
            // also be read.
            return new GachaResultPayload(buf.method_10800(256));
        }
        @Override
        public void encode(class_9129 buf, GachaResultPayload payload) {
            buf.method_10788(payload.reward(), 256);
        }
    };

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
