/*
 * Sends three strings, action, key and value, under limits of 32, 256 and 4096, and writes and
 * reads them in that order.
 */
package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** A feature request from a client: an action, a key and a value. */
public record FeatureActionPayload(String action, String key, String value) implements class_8710 {
    public static final class_8710.class_9154<FeatureActionPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "feature_action"));
    public static final class_9139<class_9129, FeatureActionPayload> CODEC = new class_9139<class_9129, FeatureActionPayload>() {
        @Override
        public FeatureActionPayload decode(class_9129 buf) {
            // The three reads run left to right, so their order and limits must match encode
            // exactly. Swapping two of them would hand one field's text to another.
            return new FeatureActionPayload(buf.method_10800(32), buf.method_10800(256), buf.method_10800(4096));
        }
        @Override
        public void encode(class_9129 buf, FeatureActionPayload payload) {
            buf.method_10788(payload.action(), 32);
            buf.method_10788(payload.key(), 256);
            buf.method_10788(payload.value(), 4096);
        }
    };

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
