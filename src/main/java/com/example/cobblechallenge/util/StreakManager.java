/*
 * Keeps win streaks in a map that is loaded from and saved to a JSON file through
 * AtomicFileHelper. Callers change streaks in memory, and a later save writes them only when
 * something changed and the last load succeeded.
 */
package com.example.cobblechallenge.util;

import com.example.cobblechallenge.CobbleChallengeMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

/** Current win streak per player, saved in config/cobble_challenge_streaks.json. */
public final class StreakManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static Map<UUID, Integer> streaks = new HashMap<>();
    /** False after a failed load, so the unreadable file is never overwritten. */
    private static boolean dirty, readable = true;

    private StreakManager() {}

    private static File file() {
        return new File(FabricLoader.getInstance().getConfigDir().toFile(), "cobble_challenge_streaks.json");
    }

    public static synchronized void load() {
        Map<UUID, Integer> loaded;
        try {
            loaded = AtomicFileHelper.readCounts(file(), GSON);
        } catch (Exception e) {
            readable = false;
            CobbleChallengeMod.LOGGER.error("Failed to load streaks; file kept and streak saves disabled until repaired", e);
            // The current map stays in place and readable stays false, which blocks every save.
            return;
        }
        streaks = loaded;
        readable = true;
        dirty = false;
    }

    public static synchronized void save() {
        // On a failed write dirty stays set, so the next save tries again.
        if (readable && dirty && AtomicFileHelper.writeJson(file(), GSON, streaks, "win streaks")) dirty = false;
    }

    public static synchronized int getStreak(UUID player) {
        return streaks.getOrDefault(player, 0);
    }

    public static synchronized void incrementStreak(UUID player) {
        // A player with no entry starts at 1; at Integer.MAX_VALUE the streak stays there instead
        // of wrapping negative.
        streaks.merge(player, 1, (old, one) -> old == Integer.MAX_VALUE ? old : old + one);
        dirty = true;
    }

    public static synchronized void resetStreak(UUID player) {
        // Only an actual removal marks dirty, so resetting a player with no streak causes no
        // write.
        if (streaks.remove(player) != null) dirty = true;
    }
}
