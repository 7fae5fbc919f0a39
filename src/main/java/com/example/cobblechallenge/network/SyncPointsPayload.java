package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** The player's point balance. */
public record SyncPointsPayload(int points) implements class_8710 {
    public static final class_8710.class_9154<SyncPointsPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "sync_points"));
    public static final class_9139<class_9129, SyncPointsPayload> CODEC = new class_9139<class_9129, SyncPointsPayload>() {
        @Override
        public SyncPointsPayload decode(class_9129 buf) {
            return new SyncPointsPayload(buf.readInt());
        }
        @Override
        public void encode(class_9129 buf, SyncPointsPayload payload) {
            buf.writeInt(payload.points());
        }
    };

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
