/*
 * Sends a service id and a party slot index, writing the string first and then the int through
 * writeInt. decode reads them back in that same order.
 */
package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Buys a service (max_ivs, reset_evs, shinyfy) for a party slot. */
public record BuyServicePayload(String serviceId, int slotIndex) implements class_8710 {
    public static final class_8710.class_9154<BuyServicePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "buy_service"));
    public static final class_9139<class_9129, BuyServicePayload> CODEC = new class_9139<class_9129, BuyServicePayload>() {
        @Override
        public BuyServicePayload decode(class_9129 buf) {
            // Any int decodes unchanged, negatives included, because this codec does no slot range
            // check.
            return new BuyServicePayload(buf.method_10800(32), buf.readInt());
        }
        @Override
        public void encode(class_9129 buf, BuyServicePayload payload) {
            // The field order here must mirror decode: the string first, then the int.
            buf.method_10788(payload.serviceId(), 32);
            buf.writeInt(payload.slotIndex());
        }
    };

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
