package com.example.cobblechallenge.util;

import com.example.cobblechallenge.CobbleChallengeMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
        File file = file();
        Map<UUID, Integer> loaded = new HashMap<>();
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                loaded = GSON.fromJson(reader, new TypeToken<HashMap<UUID, Integer>>() {}.getType());
                if (loaded == null) throw new IllegalArgumentException("Empty streak document");
                loaded.forEach((id, streak) -> {
                    if (id == null || streak == null || streak < 0) throw new IllegalArgumentException("Invalid streak");
                });
            } catch (Exception e) {
                readable = false;
                CobbleChallengeMod.LOGGER.error("Failed to load streaks; file kept and streak saves disabled until repaired", e);
                return;
            }
        }
        streaks = loaded;
        readable = true;
        dirty = false;
    }

    public static synchronized void save() {
        if (readable && dirty && AtomicFileHelper.writeJson(file(), GSON, streaks, "win streaks")) dirty = false;
    }

    public static synchronized int getStreak(UUID player) {
        return streaks.getOrDefault(player, 0);
    }

    public static synchronized void incrementStreak(UUID player) {
        streaks.merge(player, 1, (old, one) -> old == Integer.MAX_VALUE ? old : old + one);
        dirty = true;
    }

    public static synchronized void resetStreak(UUID player) {
        if (streaks.remove(player) != null) dirty = true;
    }
}
