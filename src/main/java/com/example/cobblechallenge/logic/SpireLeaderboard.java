/*
 * Keeps each player's best Spire floor in memory and writes it as pretty-printed JSON only when it
 * has changed. init replaces the map with what AtomicFileHelper.readCounts returns. A failed read
 * keeps the current map and sets readable to false, which stops every save, so the file on disk is
 * left as it is. recordFloor only ever raises a best and marks the data dirty, and save writes it
 * and clears dirty on success.
 */
package com.example.cobblechallenge.logic;

import com.example.cobblechallenge.CobbleChallengeMod;
import com.example.cobblechallenge.util.AtomicFileHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

/** Best Infinite Spire floor per player, saved in config/cobble_challenge_spire.json. */
public final class SpireLeaderboard {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static Map<UUID, Integer> bestFloors = new HashMap<>();
    /** False after a failed load, so the unreadable file is never overwritten. */
    private static boolean dirty, readable = true;

    private SpireLeaderboard() {}

    private static File file() {
        return new File(FabricLoader.getInstance().getConfigDir().toFile(), "cobble_challenge_spire.json");
    }

    public static synchronized void init() {
        Map<UUID, Integer> loaded;
        try {
            // Anything readCounts throws, checked or unchecked, goes to the catch.
            loaded = AtomicFileHelper.readCounts(file(), GSON);
        } catch (Exception e) {
            readable = false;
            CobbleChallengeMod.LOGGER.error("Failed to load Spire records; file kept and saves disabled until repaired", e);
            return;
        }
        bestFloors = loaded;
        readable = true;
        dirty = false;
    }

    public static synchronized void save() {
        // A failed write leaves dirty true, so the next save tries again.
        if (readable && dirty && AtomicFileHelper.writeJson(file(), GSON, bestFloors, "Spire records")) dirty = false;
    }

    public static synchronized int getBestFloor(UUID player) {
        // A player with no record has a best of 0.
        return bestFloors.getOrDefault(player, 0);
    }

    /** Records a finished run's floor; true when it beats the player's best. */
    public static synchronized boolean recordFloor(UUID player, int floor) {
        // Equal floors do not count, so a best is replaced only by a strictly higher floor, and
        // floor 0 is never recorded.
        if (floor <= getBestFloor(player)) return false;
        bestFloors.put(player, floor);
        dirty = true;
        return true;
    }
}
