/*
 * Carries no data: encode writes nothing and decode returns a fresh record, so the packet's id
 * alone signals the request.
 */
package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Buys one Mystery Box. */
public record BuyGachaPayload() implements class_8710 {
    public static final class_8710.class_9154<BuyGachaPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "buy_gacha"));
    public static final class_9139<class_9129, BuyGachaPayload> CODEC = new class_9139<class_9129, BuyGachaPayload>() {
        @Override
        public BuyGachaPayload decode(class_9129 buf) {
            return new BuyGachaPayload();
        }
        @Override
        public void encode(class_9129 buf, BuyGachaPayload payload) {
        }
    };

    /**
     * Returns the shared ID constant, so every instance reports the same packet id.
     */
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
