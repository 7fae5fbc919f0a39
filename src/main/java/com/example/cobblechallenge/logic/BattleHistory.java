/*
 * Records challenge battles per player and keeps a capped, newest-first history of their results
 * in one JSON file per player under the config directory. A battle starts with begin, which stores
 * its start time, mode label, level and an empty loot list in memory. markWeekly, reward and
 * markFainted adjust that record while the battle runs. finish or cancel then consumes it, and
 * finish also turns it into an Entry. Histories are loaded lazily, changed in memory, flagged
 * dirty and written by save or disconnect through DeferredJsonWriter. All state lives in static
 * collections shared by every method.
 */
package com.example.cobblechallenge.logic;

import com.example.cobblechallenge.CobbleChallengeMod;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.example.cobblechallenge.util.DeferredJsonWriter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class BattleHistory {
    /**
     * One history row: date is wall-clock milliseconds at finish, seconds is the elapsed battle
     * time, and loot is the reward lines joined by ", ".
     */
    public record Entry(long date, String mode, int level, String result, int turns, long seconds, int points, String loot, String streakReason) {}
    /**
     * nanoTime is only used to measure elapsed time. The loot list object is carried over whenever
     * a Start is rebuilt, so rewards added earlier survive markWeekly and the player overload of
     * begin.
     */
    private record Start(long nanoTime, String mode, int level, List<String> loot, ProgressionManager.Snapshot progress) {}

    private static final Map<UUID, Start> active = new HashMap<>();
    /**
     * Only holds players who had an active start when the faint was reported.
     */
    private static final Set<UUID> fainted = new HashSet<>();
    private static final Map<UUID, List<Entry>> histories = new HashMap<>();
    private static final Set<UUID> dirty = new HashSet<>();
    /**
     * Players who disconnected with unsaved history; save evicts their list after the next
     * successful write.
     */
    private static final Set<UUID> offlineDirty = new HashSet<>();
    private static final Gson GSON = new Gson();

    private static File file(UUID uuid) {
        return FabricLoader.getInstance().getConfigDir().resolve("cobble_challenge/history/" + uuid + ".json").toFile();
    }

    /**
     * Calls the UUID overload first, so base is never null here. A progression failure is logged
     * and leaves progress null, and the battle is still recorded. The rebuilt Start keeps the
     * original start time, mode and loot list.
     */
    public static void begin(class_3222 player, BattleHandler.ChallengeInfo info) {
        UUID uuid = player.method_5667();
        begin(uuid, info);
        Start base = active.get(uuid);
        ProgressionManager.Snapshot progress = null;
        try {
            progress = ProgressionManager.begin(player, base.mode, info.level());
        } catch (RuntimeException exception) {
            CobbleChallengeMod.LOGGER.error("Optional passport start failed", exception);
        }
        active.put(uuid, new Start(base.nanoTime, base.mode, info.level(), base.loot, progress));
    }

    public static void begin(UUID uuid, BattleHandler.ChallengeInfo info) {
        offlineDirty.remove(uuid);
        fainted.remove(uuid);
        // Checks run in order and the first true flag wins; for example, a challenge that is both
        // draft and co-op is labelled "DRAFT" because isDraft is tested before isCoop.
        String mode = info.signature() ? "SIGNATURE" : info.frontsWave() != null ? "TWO FRONTS" : info.isSpire() ? "SPIRE" : info.isDraft() ? "DRAFT" : info.isMaster() ? "MASTER" : info.isCoop() ? "COOP" : "STANDARD";
        active.put(uuid, new Start(System.nanoTime(), mode, info.level(), new ArrayList<>(), null));
    }

    public static void markWeekly(UUID uuid) {
        Start start = active.get(uuid);
        // Weekly replaces the mode label and forces level 100; does nothing without an active
        // start.
        if (start != null) active.put(uuid, new Start(start.nanoTime, "WEEKLY", 100, start.loot, start.progress));
    }

    public static void reward(UUID uuid, String text) {
        Start start = active.get(uuid);
        // At most 12 loot lines are kept; further rewards are dropped without notice.
        if (start != null && start.loot.size() < 12) start.loot.add(text);
    }

    public static boolean isWeekly(UUID uuid) {
        Start start = active.get(uuid);
        return start != null && start.mode.equals("WEEKLY");
    }

    /**
     * Discards the in-progress record without writing any history.
     */
    public static void cancel(UUID uuid) {
        active.remove(uuid);
        fainted.remove(uuid);
    }

    public static void markFainted(UUID uuid) {
        if (active.containsKey(uuid)) fainted.add(uuid);
    }

    public static boolean hadFainted(UUID uuid) {
        return fainted.contains(uuid);
    }

    /**
     * Returns the cached live list, which callers may change. On first access it reads the file: a
     * missing file, a file over 262,144 bytes, or a read or parse error each yield an empty list.
     * Otherwise the list is truncated to historyLimit, keeping the first (newest) entries.
     */
    public static List<Entry> entries(UUID uuid) {
        // Clearing the flag keeps a list read after disconnect cached, so save will not evict it.
        offlineDirty.remove(uuid);
        return histories.computeIfAbsent(uuid, id -> {
            try {
                File file = file(id);
                if (!file.exists() || file.length() > 262_144) return new ArrayList<>();
                List<Entry> value = GSON.fromJson(Files.readString(file.toPath()), new TypeToken<List<Entry>>(){}.getType());
                return value == null ? new ArrayList<>() : new ArrayList<>(value.subList(0, Math.min(value.size(), CobbleChallengeConfig.historyLimit)));
            } catch (Exception exception) {
                CobbleChallengeMod.LOGGER.error("Cannot read history for {}", id, exception);
                return new ArrayList<>();
            }
        });
    }

    /**
     * Any runtime failure is logged and swallowed so the caller's battle cleanup always continues.
     */
    public static void finish(class_3222 player, BattleHandler.ChallengeInfo info, String result, int turns, int points) {
        try {
            finishEntry(player, info, result, turns, points);
        } catch (RuntimeException exception) {
            CobbleChallengeMod.LOGGER.error("Could not finish optional battle record for {}; continuing battle cleanup", player.method_5667(), exception);
        }
    }

    private static void finishEntry(class_3222 player, BattleHandler.ChallengeInfo info, String result, int turns, int points) {
        // Both removals happen before the null check, so a stale fainted flag is cleared even when
        // there was no start.
        Start start = active.remove(player.method_5667());
        boolean anyFainted = fainted.remove(player.method_5667());
        if (start == null) return;
        // Whole seconds, rounded down; for example 2.7e9 ns gives 2. The max guards against a
        // negative difference.
        long seconds = Math.max(0, (System.nanoTime() - start.nanoTime) / 1_000_000_000L);
        String weeklyNote = "";
        if (start.mode.equals("WEEKLY")) {
            try {
                // The weekly note is passed on to progression; if recording fails the player is
                // told and the note stays empty.
                weeklyNote = WeeklyChallenge.finish(player, result.equals("VICTORY"), turns, seconds);
            } catch (RuntimeException exception) {
                CobbleChallengeMod.LOGGER.error("Could not record weekly result for {}; battle cleanup will continue", player.method_5667(), exception);
                player.method_7353(class_2561.method_43470("§cYour weekly result could not be recorded. Contact an administrator; battle recovery will continue."), false);
            }
        }
        try {
            // Two-fronts waves skip progression entirely.
            if (info.frontsWave() == null) ProgressionManager.finish(player, start.mode, info.level(), result, turns, seconds, points,
                String.join(", ", start.loot), anyFainted, start.progress, weeklyNote);
        } catch (RuntimeException exception) {
            CobbleChallengeMod.LOGGER.error("Optional passport result failed; battle cleanup continues", exception);
        }
        // The weekly and progression steps above have already run even when history is disabled.
        if (!CobbleChallengeConfig.enableBattleHistory) return;
        List<Entry> list = entries(player.method_5667());
        // New entries go to the front, so trimming from the end drops the oldest ones.
        list.addFirst(new Entry(System.currentTimeMillis(), start.mode, info.level(), result, turns, seconds, points, String.join(", ", start.loot), streakReason(info, start.mode)));
        while (list.size() > CobbleChallengeConfig.historyLimit) list.removeLast();
        dirty.add(player.method_5667());
    }

    /**
     * Returns the first rule that fails, in this order. For example, with level sync off and level
     * 40 the result is "Level Sync is OFF".
     */
    public static String streakReason(BattleHandler.ChallengeInfo info, String mode) {
        if (!CobbleChallengeConfig.enableStreaks) return "Streaks disabled";
        if (info.signature() || info.frontsWave() != null || info.isDraft() || info.isMaster() || info.isSpire() || mode.equals("WEEKLY")) return "Separate game mode";
        if (!info.levelSync()) return "Level Sync is OFF";
        if (info.level() < 50) return "Level below 50";
        if (info.maxIVs()) return "Max IVs is ON";
        if (info.allowLegendaries()) return "Legendaries are allowed";
        return "Eligible for win streak";
    }

    public static void save() {
        // Iterates over a copy because entries are removed from dirty inside the loop. An entry
        // stays dirty if its submit returns false, so it is retried on the next save.
        for (UUID uuid : new HashSet<>(dirty)) {
            if (DeferredJsonWriter.submit(file(uuid), histories.get(uuid))) {
                dirty.remove(uuid);
                if (offlineDirty.remove(uuid)) histories.remove(uuid);
            }
        }
    }

    /**
     * Tries an immediate write. The cached list is dropped only when nothing is left unsaved.
     */
    public static void disconnect(UUID uuid) {
        cancel(uuid);
        if (dirty.contains(uuid) && DeferredJsonWriter.submit(file(uuid), histories.get(uuid))) dirty.remove(uuid);
        if (!dirty.contains(uuid)) histories.remove(uuid);
        else offlineDirty.add(uuid); // Keep unsaved data in memory until the next save succeeds.
    }
}
