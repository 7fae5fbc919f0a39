/*
 * Tests LeaderboardManager's per-level streak boards and SpireLeaderboard's best floors. Both are
 * static stores that are saved to and reloaded from the config directory. Each test first removes
 * the board file and calls init, so no state carries over between tests. The last test drives the
 * monthly reset through CobbleChallengeConfig's flag and stamp.
 */
package com.example.cobblechallenge.logic;

import static org.junit.jupiter.api.Assertions.*;

import com.example.cobblechallenge.util.CobbleChallengeConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.time.YearMonth;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LeaderboardManagerTest {
    @BeforeEach
    void fresh() throws IOException {
        // Deleting the file before init gives each test empty boards. The reset is turned off so
        // that the month stamp cannot clear them.
        Files.deleteIfExists(FabricLoader.getInstance().getConfigDir().resolve("cobble_challenge_leaderboards.json"));
        CobbleChallengeConfig.enableMonthlyLeaderboardReset = false;
        LeaderboardManager.init();
    }

    private static List<String> top(int level) {
        // Returns only the player ids of the top ten, in rank order.
        return LeaderboardManager.getTopTen(level).stream().map(entry -> entry.uuid).toList();
    }

    @Test
    void ranksByBestStreakAndDetectsANewBest() {
        // updateStreak returns true only when the streak beats the player's previous best. An
        // equal or lower streak returns false and keeps the old value.
        assertTrue(LeaderboardManager.updateStreak(60, "a", "Ann", 3));
        assertTrue(LeaderboardManager.updateStreak(60, "b", "Ben", 5));
        assertTrue(LeaderboardManager.updateStreak(60, "c", "Cy", 3));
        assertFalse(LeaderboardManager.updateStreak(60, "a", "Ann", 3));
        assertFalse(LeaderboardManager.updateStreak(60, "b", "Ben", 1));
        // a stays ahead of c at the same streak of 3.
        assertEquals(List.of("b", "a", "c"), top(60));
        assertEquals(3, LeaderboardManager.getPlayerRank(60, "c"));
        // Ranks are one-based, and -1 covers both an unknown player and a level with no board.
        assertEquals(-1, LeaderboardManager.getPlayerRank(60, "z"));
        assertEquals(-1, LeaderboardManager.getPlayerRank(70, "a"));
        assertTrue(LeaderboardManager.updateStreak(60, "c", "Cy", 6));
        assertEquals(1, LeaderboardManager.getPlayerRank(60, "c"));
        // Twelve entries are stored, but top ten lists only ten. Ranks still reach past the list,
        // so p1 with streak 1 is 12th.
        for (int i = 1; i <= 12; i++) LeaderboardManager.updateStreak(50, "p" + i, "P", i);
        assertEquals(10, top(50).size());
        assertEquals("p12", top(50).get(0));
        assertEquals(12, LeaderboardManager.getPlayerRank(50, "p1"));
    }

    @Test
    void boardsAndSpireRecordsReload() {
        UUID player = UUID.randomUUID();
        LeaderboardManager.updateStreak(80, "a", "Ann", 4);
        LeaderboardManager.updateStreak(80, "b", "Ben", 9);
        LeaderboardManager.save();
        assertTrue(SpireLeaderboard.recordFloor(player, 12));
        assertFalse(SpireLeaderboard.recordFloor(player, 7));
        SpireLeaderboard.save();
        // Re-running init reads back what save wrote, for both stores.
        LeaderboardManager.init();
        SpireLeaderboard.init();
        assertEquals(List.of("b", "a"), top(80));
        assertEquals(12, SpireLeaderboard.getBestFloor(player));
    }

    @Test
    void monthlyResetClearsOncePerMonthWhenEnabled() {
        LeaderboardManager.updateStreak(70, "a", "Ann", 4);
        LeaderboardManager.save();
        CobbleChallengeConfig.lastLeaderboardReset = "2000-01";
        // With the reset disabled, even a stamp from long ago neither clears the board nor
        // rewrites the stamp.
        LeaderboardManager.init();
        assertEquals(1, LeaderboardManager.getPlayerRank(70, "a"));
        assertEquals("2000-01", CobbleChallengeConfig.lastLeaderboardReset);

        CobbleChallengeConfig.enableMonthlyLeaderboardReset = true;
        // Enabled with a stale stamp, init clears the boards and stamps the current month.
        LeaderboardManager.init();
        assertEquals(-1, LeaderboardManager.getPlayerRank(70, "a"));
        assertEquals(YearMonth.now().toString(), CobbleChallengeConfig.lastLeaderboardReset);
        LeaderboardManager.updateStreak(70, "a", "Ann", 1);
        LeaderboardManager.save();
        // The stamp now matches the current month, so this init keeps the new entry instead of
        // clearing again.
        LeaderboardManager.init();
        assertEquals(1, LeaderboardManager.getPlayerRank(70, "a"));
    }
}
