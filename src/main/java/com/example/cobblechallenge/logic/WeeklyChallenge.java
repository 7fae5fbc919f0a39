/*
 * Runs a weekly battle against a shared team of six Pokémon and keeps that week's leaderboard. The
 * state is one lazily loaded Data document, stored as weekly.json under the config directory and
 * holding the week key, the team as NBT strings and scores keyed by UUID string. A separate
 * in-memory map tracks pending attempts. ensureWeek must run before data is read: it loads the
 * file once and starts a new document whenever the week key changes. start builds or reuses the
 * team and begins a battle; finish uses up the attempt and updates scores.
 */
package com.example.cobblechallenge.logic;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.cobblechallenge.CobbleChallengeMod;
import com.example.cobblechallenge.util.AtomicFileHelper;
import com.example.cobblechallenge.util.ChallengeNpcRules;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.example.cobblechallenge.util.DeferredJsonWriter;
import com.example.cobblechallenge.util.TeamGenerator;
import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1309;
import net.minecraft.class_2487;
import net.minecraft.class_2522;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class WeeklyChallenge {
    /**
     * The field defaults cover a brand-new week. A parsed document missing any of these fields is
     * rejected in ensureWeek.
     */
    private static class Data {
        String week = "";
        List<String> team = new ArrayList<>();
        Map<String, Score> scores = new HashMap<>();
    }
    /**
     * uuid is the player's UUID as a string and also the key in Data.scores.
     */
    public record Score(String uuid, String name, int turns, long seconds) {}

    private static final Gson GSON = new Gson();
    private static Data data;
    /**
     * Maps a player to the week key in force when their battle started, so a result crossing a
     * week boundary can be thrown away.
     */
    private static final Map<UUID, String> attempts = new HashMap<>();
    /**
     * Set when data changes in ways that save has not yet handed to DeferredJsonWriter.
     */
    private static boolean dirty;
    /**
     * Keeps repeated title lookups from logging the same failure on every call.
     */
    private static boolean titleReadFailureLogged;

    private static File file() {
        return FabricLoader.getInstance().getConfigDir().resolve("cobble_challenge/weekly.json").toFile();
    }

    private static void ensureWeek() {
        if (data == null) {
            Data loaded = new Data();
            try {
                // Without a file, the empty default week key never equals a computed week, so the
                // check below starts a new document and marks it dirty.
                if (file().exists()) {
                    loaded = GSON.fromJson(WeeklyDocumentRules.parse(
                            Files.readString(file().toPath())), Data.class);
                    if (loaded == null || loaded.week == null || loaded.team == null
                            || loaded.scores == null) {
                        throw new IllegalStateException("Incomplete weekly challenge document");
                    }
                }
            } catch (Exception exception) {
                // Leave data unset so a damaged file is never overwritten by an empty document.
                throw new IllegalStateException("Cannot read weekly challenge data; refusing to replace it", exception);
            }
            data = loaded;
        }
        // A change of UTC week discards the previous team and scores.
        String week = WeeklyRules.week(Instant.now());
        if (!week.equals(data.week)) {
            data = new Data();
            data.week = week;
            dirty = true;
        }
    }

    /**
     * Returns the reason so callers can pass it on; start returns null only on success.
     */
    private static String reject(class_3222 player, String reason) {
        player.method_7353(class_2561.method_43470("§c" + reason), false);
        return reason;
    }

    public static String start(class_3222 player) {
        if (!CobbleChallengeConfig.enableWeeklyChallenge)
            return reject(player, "Weekly challenge disabled by the server configuration.");
        if (BattleHandler.hasActiveChallenge(player))
            return reject(player, "Finish your current battle before starting the weekly challenge.");
        if (SpireHandler.hasActiveRun(player.method_5667()))
            return reject(player, "Finish or abandon your Spire run before starting the weekly challenge.");
        if (!DraftHandler.releaseSelectionForOtherMode(player))
            return reject(player, "Draft recovery is pending. Your backup is preserved; contact an administrator.");
        try {
            ensureWeek();
            // Picks the nearest entity that ChallengeNpcRules allows at level 100.
            class_1309 trainer = player.method_51469().method_8390(class_1309.class, player.method_5829().method_1014(8),
                    e -> ChallengeNpcRules.canChallenge(player, e, 100)).stream()
                    .min(Comparator.comparingDouble(player::method_5858)).orElse(null);
            if (trainer == null) return reject(player, "Stand within 8 blocks of a general or level 100 Challenger NPC to start. " +
                    "Fixed level 10-90 trainers cannot host the weekly challenge.");
            // The team is generated when the stored list does not hold exactly six entries, as
            // after a week rollover or a failed save.
            if (data.team.size() != 6) {
                // Sorting the lowercased names fixes the list order, so seeding the random number
                // generator with the week key picks the same species for the same week and species
                // set. Repeats are possible because each draw picks from the full list.
                List<String> species = PokemonSpecies.INSTANCE.getImplemented().stream()
                        .filter(s -> !s.getLabels().contains("legendary") && !s.getLabels().contains("mythical") && !s.getLabels().contains("ultra_beast"))
                        .map(s -> s.getName().toLowerCase(Locale.ROOT)).sorted().toList();
                if (species.isEmpty()) throw new IllegalStateException("No species available");
                Random random = new Random(data.week.hashCode());
                List<String> snapshot = new ArrayList<>();
                for (int i = 0; i < 6; i++) {
                    var pokemon = PokemonProperties.Companion.parse(species.get(random.nextInt(species.size())) + " level=100 ivs=31 nature=hardy shiny=false").create();
                    pokemon = TeamGenerator.evolveToAppropriateStage(pokemon);
                    pokemon.heal();
                    snapshot.add(pokemon.saveToNBT(player.method_56673(), new class_2487()).toString());
                }
                data.team = snapshot;
                // A deferred write queued for this file is cancelled first, and then the team is
                // written straight away.
                DeferredJsonWriter.cancel(file());
                if (!AtomicFileHelper.writeJson(file(), GSON, data, "weekly team")) {
                    // Clearing the team on a failed save makes the next start generate it again.
                    data.team = new ArrayList<>();
                    throw new IllegalStateException("Weekly team could not be saved");
                }
            }
            // Each start loads fresh copies from the stored NBT with new random UUIDs and full
            // health, so no attempt changes the shared team.
            Pokemon[] team = new Pokemon[6];
            for (int i = 0; i < team.length; i++) {
                team[i] = new Pokemon();
                team[i].loadFromNBT(player.method_56673(),
                        class_2522.method_10718(data.team.get(i)));
                team[i].setUuid(UUID.randomUUID());
                team[i].heal();
            }
            BattleHandler.startWeeklyBattle(player, trainer, team);
            // Record the attempt and participation only if the battle is actually being tracked.
            if (BattleHandler.hasTrackedChallenge(player.method_5667())) {
                attempts.put(player.method_5667(), data.week);
                BattleHistory.markWeekly(player.method_5667());
                return null;
            }
            return reject(player, "The weekly battle could not start. Check the battle error in chat and your team's availability.");
        } catch (Exception exception) {
            CobbleChallengeMod.LOGGER.error("Cannot start weekly battle", exception);
            return reject(player, "Could not start the weekly battle. Contact an administrator and check the server log.");
        }
    }

    /** Returns a comparison message for a won weekly attempt; empty for invalid or lost attempts. */
    public static String finish(class_3222 player, boolean won, int turns, long seconds) {
        // The attempt is removed before any check, so each started battle can be scored at most
        // once.
        String attemptWeek = attempts.remove(player.method_5667());
        if (!won || attemptWeek == null || turns < 1) return "";
        ensureWeek();
        if (!data.week.equals(attemptWeek)) return ""; // The old-week team must not enter the new week's leaderboard.
        String uuid = player.method_5845();
        Score old = data.scores.get(uuid);
        if (old == null || WeeklyRules.better(turns, seconds, old.turns(), old.seconds())) {
            data.scores.put(uuid, new Score(uuid, player.method_5477().getString(), turns, seconds));
            // Over the cap, the worst-ranked entry is dropped, and this can be the score just
            // added. For example, at 1001 entries the last one by turns, seconds and uuid is
            // removed.
            if (data.scores.size() > 1000) {
                String last = scores().getLast().uuid();
                data.scores.remove(last);
            }
            dirty = true;
        }
        player.method_7353(class_2561.method_43470(data.scores.containsKey(uuid)
                ? "§6Weekly challenge complete! Cosmetic title unlocked: Weekly Challenger."
                : "§eWeekly challenge complete. Your score is outside the retained top 1000."), false);
        if (!data.scores.containsKey(uuid)) return "Outside this week's retained top 1000.";
        // When the stored record stands, point at the next-better score to pass.
        if (old != null && !WeeklyRules.better(turns, seconds, old.turns(), old.seconds())) {
            List<Score> ranked = scores();
            // index is the zero-based rank of the stored score, so the entry at index − 1 holds
            // one-based rank #index. For example, old at index 2 gives "To pass #2".
            int index = ranked.indexOf(old);
            if (index > 0) {
                Score next = ranked.get(index - 1);
                return "To pass #" + index + ": beat " + next.turns() + " turns / " + next.seconds() + "s.";
            }
        }
        // Covers a first finish (old is null), a new best, and a result that equals or trails a
        // stored score already ranked first.
        return WeeklyRules.comparison(turns, seconds, old);
    }

    /**
     * A title means a retained score in the current week. Any failure to load the data reports no
     * title instead of throwing.
     */
    public static boolean hasTitle(UUID player) {
        try {
            ensureWeek();
            // Re-arm failure logging once reads succeed again.
            titleReadFailureLogged = false;
            return data.scores.containsKey(player.toString());
        } catch (RuntimeException exception) {
            if (!titleReadFailureLogged) {
                CobbleChallengeMod.LOGGER.error("Weekly title lookup failed; other titles and battle recovery remain available", exception);
                titleReadFailureLogged = true;
            }
            return false;
        }
    }

    public static List<Score> scores() {
        ensureWeek();
        // The uuid is the final tie-break, so equal turns and seconds still produce a fixed order
        // for the cap and for rank lookups.
        return data.scores.values().stream().sorted(Comparator.comparingInt(Score::turns).thenComparingLong(Score::seconds).thenComparing(Score::uuid)).toList();
    }
    public static String week() { ensureWeek(); return data.week; }
    /**
     * dirty is cleared only when the deferred writer accepts the document; otherwise a later save
     * tries again.
     */
    public static void save() { if (data != null && dirty && DeferredJsonWriter.submit(file(), data)) dirty = false; }
    /**
     * Dropping the pending attempt means a later finish for this player scores nothing.
     */
    public static void cancel(UUID player) { attempts.remove(player); }
}
