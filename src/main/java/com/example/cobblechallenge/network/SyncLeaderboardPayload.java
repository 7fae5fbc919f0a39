package com.example.cobblechallenge.network;

import com.example.cobblechallenge.logic.LeaderboardManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** One level's top entries and the asking player's rank (-1 when unranked). */
public record SyncLeaderboardPayload(int level, List<LeaderboardManager.LeaderboardEntry> entries, int playerRank)
        implements class_8710 {
    public static final class_8710.class_9154<SyncLeaderboardPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "sync_leaderboard"));
    public static final class_9139<class_9129, SyncLeaderboardPayload> CODEC = new class_9139<class_9129, SyncLeaderboardPayload>() {
        @Override
        public SyncLeaderboardPayload decode(class_9129 buf) {
            int level = buf.readInt();
            int count = buf.method_10816();
            if (count < 0 || count > 100) throw new IllegalArgumentException("Invalid leaderboard size");
            List<LeaderboardManager.LeaderboardEntry> entries = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                entries.add(new LeaderboardManager.LeaderboardEntry(buf.method_10800(36), buf.method_10800(64), buf.readInt()));
            }
            return new SyncLeaderboardPayload(level, entries, buf.readInt());
        }
        @Override
        public void encode(class_9129 buf, SyncLeaderboardPayload payload) {
            buf.writeInt(payload.level);
            buf.method_10804(payload.entries.size());
            for (LeaderboardManager.LeaderboardEntry entry : payload.entries) {
                buf.method_10788(entry.uuid, 36); buf.method_10788(entry.name, 64); buf.writeInt(entry.streak);
            }
            buf.writeInt(payload.playerRank);
        }
    };

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
