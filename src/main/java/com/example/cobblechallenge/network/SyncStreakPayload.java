package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** The player's current win streak. */
public record SyncStreakPayload(int streak) implements class_8710 {
    public static final class_8710.class_9154<SyncStreakPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "sync_streak"));
    public static final class_9139<class_9129, SyncStreakPayload> CODEC = new class_9139<class_9129, SyncStreakPayload>() {
        @Override
        public SyncStreakPayload decode(class_9129 buf) {
            return new SyncStreakPayload(buf.readInt());
        }
        @Override
        public void encode(class_9129 buf, SyncStreakPayload payload) {
            buf.writeInt(payload.streak());
        }
    };

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
