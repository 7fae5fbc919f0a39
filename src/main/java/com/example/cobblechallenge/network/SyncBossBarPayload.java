package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Reserved boss bar sync; it carries nothing. */
public record SyncBossBarPayload() implements class_8710 {
    public static final class_8710.class_9154<SyncBossBarPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "sync_boss_bar"));
    public static final class_9139<class_9129, SyncBossBarPayload> CODEC = new class_9139<class_9129, SyncBossBarPayload>() {
        @Override
        public SyncBossBarPayload decode(class_9129 buf) {
            return new SyncBossBarPayload();
        }
        @Override
        public void encode(class_9129 buf, SyncBossBarPayload payload) {
        }
    };

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
