/*
 * Tracks one shared weekly target of co-op wins, persisted as JSON in the config folder and cached
 * in memory. current() loads the file once, then moves the goal into the current week. victory()
 * advances the goal, writes it, and only then updates the cache and credits both players through
 * ProgressionManager. status() and completed() read the same cached goal. Reads fail loudly
 * instead of overwriting an unreadable file.
 */
package com.example.cobblechallenge.logic;

import com.example.cobblechallenge.CobbleChallengeMod;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.example.cobblechallenge.util.DeferredJsonWriter;
import com.google.gson.Gson;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

/** Server-wide weekly goal counting co-op wins of all players. */
public final class CommunityLeague {
    private static final Gson JSON = new Gson();
    /**
     * Null until the first successful read or new goal, and replaced only after a save succeeds,
     * so memory never runs ahead of the file.
     */
    private static Goal cached;

    public record Goal(String week, int wins, int target, Set<String> completed) {
        /**
         * Rejects any state that cannot occur in play: the week and each completed entry must
         * parse as ISO dates, wins stay in 0..target, and target stays in 1..100000. The completed
         * set must contain this week exactly when wins equals target, so (week, 3, 5, {week}) is
         * rejected.
         */
        public Goal(String week, int wins, int target, Set<String> completed) {
            LocalDate.parse(week); completed = Set.copyOf(completed);
            if (wins < 0 || wins > target || target < 1 || target > 100_000
                    || completed.contains(week) != (wins == target)) throw new IllegalArgumentException("Invalid community goal");
            completed.forEach(LocalDate::parse); this.week=week; this.wins=wins; this.target=target; this.completed=completed;
        }
        /**
         * Returns the same instance once the target is reached, and victory() uses that identity
         * to skip saving. On the final win the week is added to the completed set, so the
         * invariant still holds.
         */
        public Goal advance() {
            if (wins == target) return this;
            if (wins + 1 < target) return new Goal(week, wins + 1, target, completed);
            var all = new HashSet<>(completed); all.add(week);
            return new Goal(week, target, target, all);
        }
        /**
         * Keeps the goal for the same week if it has progress or an unchanged target. A fresh
         * week, or a target changed before the first win, restarts at zero but keeps past
         * completions. For example, target 50 with 3 wins stays at 3/50 when the config says 40,
         * whereas 0/50 becomes 0/40.
         */
        public Goal forWeek(String now, int newTarget) { return week.equals(now) && (wins > 0 || target == newTarget) ? this : new Goal(now, 0, newTarget, completed); }
    }

    private static Path file() { return FabricLoader.getInstance().getConfigDir().resolve("cobble_challenge/community.json"); }
    private static Goal current() {
        // The target is clamped to at least 1 so the Goal constructor accepts it even when the
        // config value is 0 or negative.
        String week = WeeklyRules.week(Instant.now()); int target = Math.max(1, CobbleChallengeConfig.communityCoopTarget);
        // The file is read only while nothing is cached. A null parse result or any error becomes
        // an IllegalStateException, which leaves the file as it is.
        if (cached == null && Files.exists(file())) try { cached = Objects.requireNonNull(JSON.fromJson(Files.readString(file()), Goal.class)); }
            catch (Exception e) { throw new IllegalStateException("Unreadable community goal; file preserved", e); }
        return cached = cached == null ? new Goal(week, 0, target, Set.of()) : cached.forWeek(week, target);
    }
    private static boolean enabled() { return CobbleChallengeConfig.communityCoopTarget > 0 && CobbleChallengeConfig.enableWeeklyChallenge && CobbleChallengeConfig.enableCoop; }
    static Set<String> completed() { return current().completed(); }
    static String status() { if (!enabled()) return ""; try { Goal g = current(); return "Community: " + g.wins() + "/" + g.target() + " co-op wins"; } catch (RuntimeException e) { return "Community: unavailable"; } }

    static void victory(UUID first, UUID second) {
        // One player listed twice does not count as a co-op win.
        if (first.equals(second) || !enabled()) return;
        try { Goal old = current(), next = old.advance(); if (old == next) return;
            // The completing win uses writeCritical, and every other win uses submit.
            boolean saved = next.wins() == next.target() ? DeferredJsonWriter.writeCritical(file().toFile(), next, "community goal")
                : DeferredJsonWriter.submit(file().toFile(), next);
            if (!saved) { CobbleChallengeMod.LOGGER.warn("Community progress could not be saved"); return; }
            // Both players receive the new week and completion set only after the write reported
            // success.
            cached = next; ProgressionManager.contribute(first, next.week(), next.completed()); ProgressionManager.contribute(second, next.week(), next.completed());
        } catch (RuntimeException e) { CobbleChallengeMod.LOGGER.warn("Community progress unavailable; battle rewards unaffected", e); }
    }
}
