/*
 * Keeps per-level streak boards in memory and loads and saves them as one pretty-printed JSON file
 * in the config directory. init loads and validates every board, then applies the optional monthly
 * reset. updateStreak changes only memory and marks the data dirty, and save writes it out only
 * while dirty. A failed load keeps whatever boards were already in memory and sets readable to
 * false, which blocks both save and the monthly reset until a later load succeeds. Every public
 * method synchronises on the class, so the static state has one writer at a time.
 */
package com.example.cobblechallenge.logic;

import com.example.cobblechallenge.CobbleChallengeMod;
import com.example.cobblechallenge.util.AtomicFileHelper;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.loader.api.FabricLoader;

/** Best win streak per player on each challenge level's board, highest first. */
public final class LeaderboardManager {
    /**
     * Gson maps this field by field. load rejects a null uuid or name, a streak below 1, or a uuid
     * repeated within one board.
     */
    public static class LeaderboardEntry {
        public String uuid;
        public String name;
        public int streak;

        public LeaderboardEntry(String uuid, String name, int streak) {
            this.uuid = uuid;
            this.name = name;
            this.streak = streak;
        }
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /** Highest streak first; the sort is stable, so whoever reached a tie first stays ahead. */
    private static final Comparator<LeaderboardEntry> ORDER = Comparator.comparingInt(entry -> -entry.streak);
    /**
     * A TreeMap keyed by level, so levels are written in ascending order. A successful load
     * replaces it as a whole.
     */
    private static Map<Integer, List<LeaderboardEntry>> boards = new TreeMap<>();
    /** False after a failed load, so the unreadable file is never overwritten. */
    private static boolean dirty, readable = true;

    private LeaderboardManager() {}

    private static File file() {
        return new File(FabricLoader.getInstance().getConfigDir().toFile(), "cobble_challenge_leaderboards.json");
    }

    public static synchronized void init() {
        // Loading must come first so the reset sees the fresh readable flag and clears the loaded
        // boards, not stale ones.
        load();
        checkMonthlyReset();
    }

    private static void load() {
        File file = file();
        Map<Integer, List<LeaderboardEntry>> loaded = new TreeMap<>();
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                loaded = GSON.fromJson(reader, new TypeToken<TreeMap<Integer, List<LeaderboardEntry>>>() {}.getType());
                // An empty file makes Gson return null, and that is treated as damage, not as
                // having no boards.
                if (loaded == null) throw new IllegalArgumentException("Empty leaderboard document");
                loaded.forEach((level, board) -> {
                    var seen = new HashSet<String>();
                    if (level == null || board == null) throw new IllegalArgumentException("Invalid leaderboard");
                    for (LeaderboardEntry entry : board) {
                        if (entry == null || entry.uuid == null || entry.name == null || entry.streak < 1
                                || !seen.add(entry.uuid)) throw new IllegalArgumentException("Invalid leaderboard entry");
                    }
                    // Re-sorted after loading, so a file whose order disagrees with ORDER is still
                    // ranked correctly, and stability keeps the file's order among ties.
                    board.sort(ORDER);
                });
            } catch (Exception e) {
                // Any failure, including one thrown inside the forEach lambda, lands here and
                // leaves the old boards in place.
                readable = false;
                CobbleChallengeMod.LOGGER.error("Failed to load leaderboards; file kept and ranking saves disabled until repaired", e);
                return;
            }
        }
        // Reached only on success or when no file exists, in which case the boards start empty.
        boards = loaded;
        readable = true;
        dirty = false;
    }

    /**
     * With enableMonthlyLeaderboardReset on, clears every board once the month recorded in
     * lastLeaderboardReset is not the current one, and records this month in the config.
     */
    private static void checkMonthlyReset() {
        // YearMonth prints as year and month only, so the comparison changes once per calendar
        // month, whatever the day.
        String month = YearMonth.now().toString();
        if (!readable || !CobbleChallengeConfig.enableMonthlyLeaderboardReset
                || month.equals(CobbleChallengeConfig.lastLeaderboardReset)) return;
        // The boards are cleared and saved before the config records the month. If the process
        // stops between the two steps, the next check clears the already empty boards again.
        boards.clear();
        dirty = true;
        save();
        CobbleChallengeConfig.lastLeaderboardReset = month;
        CobbleChallengeConfig.save();
        CobbleChallengeMod.LOGGER.info("Streak rankings reset for {}", month);
    }

    public static synchronized void save() {
        // A failed write leaves dirty true, so the next save tries again.
        if (readable && dirty && AtomicFileHelper.writeJson(file(), GSON, boards, "leaderboards")) dirty = false;
    }

    /** Records the streak; true when it is the player's new best on that level's board. */
    public static synchronized boolean updateStreak(int level, String uuid, String name, int streak) {
        // Checked on every update, so a server that runs across a month boundary resets before it
        // records.
        checkMonthlyReset();
        // A new level gets an empty board, and that board stays in boards even when the streak
        // below is refused.
        List<LeaderboardEntry> board = boards.computeIfAbsent(level, key -> new ArrayList<>());
        LeaderboardEntry entry = board.stream().filter(e -> e.uuid.equals(uuid)).findFirst().orElse(null);
        // Refused: a streak below 1, or one not above the player's current best. Example: with a
        // best of 5, a streak of 5 returns false and a streak of 6 updates the entry in place.
        if (streak < 1 || entry != null && streak <= entry.streak) return false;
        if (entry == null) board.add(new LeaderboardEntry(uuid, name, streak));
        else {
            // The stored name is updated to the one passed in only when a new best is set.
            entry.name = name;
            entry.streak = streak;
        }
        board.sort(ORDER);
        dirty = true;
        return true;
    }

    public static synchronized List<LeaderboardEntry> getTopTen(int level) {
        List<LeaderboardEntry> board = boards.getOrDefault(level, List.of());
        // List.copyOf gives an unmodifiable snapshot, so callers cannot reorder the live board,
        // though the entry objects are shared with it.
        return List.copyOf(board.subList(0, Math.min(10, board.size())));
    }

    /** 1-based rank on the level's board, or -1 when the player is not on it. */
    public static synchronized int getPlayerRank(int level, String uuid) {
        List<LeaderboardEntry> board = boards.getOrDefault(level, List.of());
        // Rank follows board order, so players tied on streak still get different ranks.
        for (int i = 0; i < board.size(); i++) if (board.get(i).uuid.equals(uuid)) return i + 1;
        return -1;
    }
}
