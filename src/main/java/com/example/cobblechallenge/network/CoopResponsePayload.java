/*
 * Carries one yes-or-no answer as a single boolean, written by writeBoolean and read by
 * readBoolean, so the packet holds nothing but the partner's choice.
 */
package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** A partner's answer to a co-op invitation. */
public record CoopResponsePayload(boolean accepted) implements class_8710 {
    public static final class_8710.class_9154<CoopResponsePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "coop_response"));
    public static final class_9139<class_9129, CoopResponsePayload> CODEC = new class_9139<class_9129, CoopResponsePayload>() {
        @Override
        public CoopResponsePayload decode(class_9129 buf) {
            // Reads exactly the one value that encode writes, so adding a field means changing
            // both methods in the same order.
            return new CoopResponsePayload(buf.readBoolean());
        }
        @Override
        public void encode(class_9129 buf, CoopResponsePayload payload) {
            buf.writeBoolean(payload.accepted());
        }
    };

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
