/*
 * Sends four strings, kind, body, key and value, under limits of 32, 24100, 256 and 4096. body has
 * by far the largest limit, and decode reads the fields in the order encode writes them.
 */
package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** A feature view for the client: its kind, body (after an optional ticket line) and an edit key and value. */
public record FeatureViewPayload(String kind, String body, String key, String value) implements class_8710 {
    public static final class_8710.class_9154<FeatureViewPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "feature_view"));
    public static final class_9139<class_9129, FeatureViewPayload> CODEC = new class_9139<class_9129, FeatureViewPayload>() {
        @Override
        public FeatureViewPayload decode(class_9129 buf) {
            // Each limit here must equal its partner in encode so both sides agree on the longest
            // text for each field.
            return new FeatureViewPayload(buf.method_10800(32), buf.method_10800(24100), buf.method_10800(256), buf.method_10800(4096));
        }
        @Override
        public void encode(class_9129 buf, FeatureViewPayload payload) {
            buf.method_10788(payload.kind(), 32);
            buf.method_10788(payload.body(), 24100);
            buf.method_10788(payload.key(), 256);
            buf.method_10788(payload.value(), 4096);
        }
    };

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
