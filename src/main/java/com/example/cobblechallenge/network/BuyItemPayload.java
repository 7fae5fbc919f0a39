/*
 * Sends one shop item id as a single string field, which encode and decode handle with the same
 * 256 limit.
 */
package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Buys one shop item by its id. */
public record BuyItemPayload(String shopItemId) implements class_8710 {
    public static final class_8710.class_9154<BuyItemPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "buy_item"));
    public static final class_9139<class_9129, BuyItemPayload> CODEC = new class_9139<class_9129, BuyItemPayload>() {
        @Override
        public BuyItemPayload decode(class_9129 buf) {
            // Keep this 256 equal to the one in encode so both sides agree on the longest id.
            return new BuyItemPayload(buf.method_10800(256));
        }
        @Override
        public void encode(class_9129 buf, BuyItemPayload payload) {
            buf.method_10788(payload.shopItemId(), 256);
        }
    };

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
