package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Asks for one level's leaderboard. */
public record RequestLeaderboardPayload(int level) implements class_8710 {
    public static final class_8710.class_9154<RequestLeaderboardPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "request_leaderboard"));
    public static final class_9139<class_9129, RequestLeaderboardPayload> CODEC = new class_9139<class_9129, RequestLeaderboardPayload>() {
        @Override
        public RequestLeaderboardPayload decode(class_9129 buf) {
            return new RequestLeaderboardPayload(buf.readInt());
        }
        @Override
        public void encode(class_9129 buf, RequestLeaderboardPayload payload) {
            buf.writeInt(payload.level());
        }
    };

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
