/*
 * Picks a scoreboard team that shows a prestige title prefix for each player, and stores each
 * player's title choice in a JSON file in the config directory. getUnlockedTitles builds the set
 * of available ids from the win streak, the best rank on the level 50–100 leaderboards, the weekly
 * challenge and the permanent titles in the player's progression data. updateTitle combines that
 * set with the stored choice ("AUTO", "NONE" or a title id) and moves the player into the matching
 * team. load fills the choice map, save hands it to the deferred writer, and the readable flag
 * blocks writes after a failed load.
 */
package com.example.cobblechallenge.logic;

import com.example.cobblechallenge.CobbleChallengeMod;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.example.cobblechallenge.util.DeferredJsonWriter;
import com.example.cobblechallenge.util.StreakManager;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_3222;

public class PrestigeManager {
    
    // Prestige titles
    public static final String TEAM_RISING_STAR = "cc_rising";
    public static final String TEAM_ON_FIRE = "cc_on_fire";
    public static final String TEAM_ELITE = "cc_elite";
    public static final String TEAM_UNSTOPPABLE = "cc_unstoppable"; // 25 streak
    public static final String TEAM_VETERAN = "cc_veteran";
    public static final String TEAM_CHAMPION = "cc_champion";
    public static final String TEAM_WEEKLY = "cc_weekly";
    
    // Preferences for players who have multiple titles
    private static final Map<UUID, String> preferredTitles = new ConcurrentHashMap<>();
    private static final File TITLES_FILE = new File(FabricLoader.getInstance().getConfigDir().toFile(), "player_titles.json");

    /**
     * Set to false when the titles file exists but cannot be parsed. It becomes true again only
     * after a later successful load, or a load that finds no file.
     */
    private static boolean readable = true;

    public static void init() {
        load();
    }

    public static void setPreferredTitle(UUID playerUuid, String teamId) {
        if (!readable || teamId == null) return;
        // Only the two markers or a title the player has unlocked right now are accepted; anything
        // else is silently ignored, so a locked title can never be stored.
        if (!"NONE".equals(teamId) && !"AUTO".equals(teamId) && !getUnlockedTitles(playerUuid).contains(teamId)) return;
        // Choosing the current value again returns before save, so no needless write is queued.
        if (teamId.equals(preferredTitles.get(playerUuid))) return;
        // Only the stored choice changes here; the player's team moves the next time updateTitle
        // runs.
        preferredTitles.put(playerUuid, teamId);
        save();
    }

    public static String getPreferredTitle(UUID playerUuid) {
        return preferredTitles.getOrDefault(playerUuid, "AUTO");
    }

    /**
     * Returns the set of prestige title IDs unlocked by this player.
     * Uses the leaderboard to check ranks.
     */
    public static Set<String> getUnlockedTitles(UUID playerUuid) {
        Set<String> unlocked = new HashSet<>();
        int streak = StreakManager.getStreak(playerUuid);
        
        // Rank Logic: best rank across the leaderboards for levels 50 to 100.
        int bestRank = -1;
        // Checks the six leaderboards for levels 50, 60, …, 100, and treats a rank of 0 or below
        // as not ranked. For example, rank 4 on level 60 and rank 2 on level 90 give bestRank 2.
        for (int level = 50; level <= 100; level += 10) {
            int rank = LeaderboardManager.getPlayerRank(level, playerUuid.toString());
            if (rank > 0 && (bestRank == -1 || rank < bestRank)) {
                bestRank = rank;
            }
        }

        // Top ten on any of those boards unlocks Veteran, and first place also unlocks Champion,
        // so a champion always holds Veteran too.
        if (bestRank > 0 && bestRank <= 10) unlocked.add(TEAM_VETERAN);
        if (bestRank == 1) unlocked.add(TEAM_CHAMPION);
        if (CobbleChallengeConfig.enableWeeklyChallenge
                && WeeklyChallenge.hasTitle(playerUuid)) unlocked.add(TEAM_WEEKLY);

        // Streak titles add up: a streak of 12 unlocks Rising Star and On Fire, and a streak of 25
        // unlocks all four.
        if (streak >= 5) unlocked.add(TEAM_RISING_STAR);
        if (streak >= 10) unlocked.add(TEAM_ON_FIRE);
        if (streak >= 15) unlocked.add(TEAM_ELITE);
        if (streak >= 25) unlocked.add(TEAM_UNSTOPPABLE);
        // Permanent titles stored in the player's progression passport.
        unlocked.addAll(ProgressionManager.data(playerUuid).unlockedTitles());

        return unlocked;
    }

    /**
     * Updates the player's active title (team) based on config and unlocks.
     */
    public static void updateTitle(class_3222 player) {
        if (!CobbleChallengeConfig.enablePrestigeTitles) {
            // Ensure player is not in prestige teams if disabled
            removePlayerFromPrestigeTeams(player);
            return;
        }

        Set<String> unlocked = getUnlockedTitles(player.method_5667());
        String preferred = getPreferredTitle(player.method_5667());
        
        // NONE hides every title, even when titles are unlocked.
        if ("NONE".equals(preferred)) {
            removePlayerFromPrestigeTeams(player);
            return;
        }

        // With a streak of 12, best rank 3 and AUTO, the set is Veteran, Rising Star and On Fire,
        // and On Fire is picked.
        String targetTeamId = null;
        
        // An explicit choice is used only while it is still in the unlocked set. A lost title,
        // such as a streak title after the streak drops, falls back to automatic picking and the
        // stored choice stays as it was.
        if (!"AUTO".equals(preferred) && unlocked.contains(preferred)) {
            targetTeamId = preferred;
        } else if (!unlocked.isEmpty()) {
            // Default Priority: Champion > Unstoppable > Elite > On Fire > Rising Star > Veteran > Weekly > permanent titles.
            if (unlocked.contains(TEAM_CHAMPION)) targetTeamId = TEAM_CHAMPION;
            else if (unlocked.contains(TEAM_UNSTOPPABLE)) targetTeamId = TEAM_UNSTOPPABLE;
            else if (unlocked.contains(TEAM_ELITE)) targetTeamId = TEAM_ELITE;
            else if (unlocked.contains(TEAM_ON_FIRE)) targetTeamId = TEAM_ON_FIRE;
            else if (unlocked.contains(TEAM_RISING_STAR)) targetTeamId = TEAM_RISING_STAR;
            else if (unlocked.contains(TEAM_VETERAN)) targetTeamId = TEAM_VETERAN;
            else if (unlocked.contains(TEAM_WEEKLY)) targetTeamId = TEAM_WEEKLY;
            else {
                // Permanent titles are tried in the enum's declaration order, so the first
                // declared exploit the player owns wins.
                for (TrainerProgress.Exploit exploit : TrainerProgress.Exploit.values()) {
                    if (unlocked.contains(exploit.id)) {
                        targetTeamId = exploit.id;
                        break;
                    }
                }
            }
        }
        
        // Each fixed id has its own prefix and colour, but assignTeam applies them only when it
        // first creates the team.
        if (TEAM_WEEKLY.equals(targetTeamId)) {
            assignTeam(player, TEAM_WEEKLY, "§a[Weekly Challenger] ", class_124.field_1060);
        } else if (TEAM_CHAMPION.equals(targetTeamId)) {
            assignTeam(player, TEAM_CHAMPION, "§b[👑 Champion] ", class_124.field_1075);
        } else if (TEAM_UNSTOPPABLE.equals(targetTeamId)) {
            assignTeam(player, TEAM_UNSTOPPABLE, "§d[🚀 Unstoppable] ", class_124.field_1076); // Purple
        } else if (TEAM_ELITE.equals(targetTeamId)) {
            assignTeam(player, TEAM_ELITE, "§c[⚔ Elite Trainer] ", class_124.field_1061);
        } else if (TEAM_ON_FIRE.equals(targetTeamId)) {
            assignTeam(player, TEAM_ON_FIRE, "§6[🔥 On Fire] ", class_124.field_1065);
        } else if (TEAM_RISING_STAR.equals(targetTeamId)) {
            assignTeam(player, TEAM_RISING_STAR, "§e[⭐ Rising Star] ", class_124.field_1054);
        } else if (TEAM_VETERAN.equals(targetTeamId)) {
            assignTeam(player, TEAM_VETERAN, "§7[🛡️ Veteran] ", class_124.field_1080);
        } else {
            // An id that is neither a fixed title nor an exploit id, or a null target when nothing
            // is unlocked, ends here and leaves the player without a prestige team.
            boolean permanent = false;
            for (TrainerProgress.Exploit exploit : TrainerProgress.Exploit.values()) {
                if (exploit.id.equals(targetTeamId)) {
                    assignTeam(player, exploit.id, "[" + exploit.label + "] ",
                            class_124.field_1065);
                    permanent = true;
                    break;
                }
            }
            if (!permanent) removePlayerFromPrestigeTeams(player);
        }
    }

    private static void assignTeam(class_3222 player, String teamName, String prefix, class_124 color) {
        var scoreboard = player.method_5682().method_3845();
        var current = scoreboard.method_1164(player.method_5820());
        // A player already on a team that is not a prestige team is left alone, so teams set up
        // elsewhere are not overridden.
        if (current != null && !isPrestigeTeam(current.method_1197())) return;
        class_268 team = scoreboard.method_1153(teamName);
        // Teams are created on first use; an existing team keeps whatever prefix and colour it
        // already has.
        if (team == null) {
            team = scoreboard.method_1171(teamName);
            team.method_1138(class_2561.method_43470(prefix));
            team.method_1141(color);
        }
        
        // Leaving every prestige team before joining keeps the player in at most one of them, even
        // when the new team is the one they just left.
        removePlayerFromPrestigeTeams(player);
        scoreboard.method_1172(player.method_5820(), team);
    }

    private static void removePlayerFromPrestigeTeams(class_3222 player) {
        var scoreboard = player.method_5682().method_3845();
        String playerName = player.method_5820();
        for (String teamName : new String[]{TEAM_ON_FIRE, TEAM_ELITE, TEAM_CHAMPION, TEAM_RISING_STAR,
                TEAM_UNSTOPPABLE, TEAM_VETERAN, TEAM_WEEKLY}) {
            class_268 pt = scoreboard.method_1153(teamName);
            // Removal happens only when the player's current team is this exact team object, so
            // missing teams and teams the player is not on are skipped.
            if (pt != null && scoreboard.method_1164(playerName) == pt)
                scoreboard.method_1157(playerName, pt);
        }
        // Permanent titles use teams named by their exploit ids, so they are cleared in the same
        // way.
        for (TrainerProgress.Exploit exploit : TrainerProgress.Exploit.values()) {
            var team = scoreboard.method_1153(exploit.id);
            if (team != null && scoreboard.method_1164(playerName) == team)
                scoreboard.method_1157(playerName, team);
        }
    }

    public static boolean isPrestigeTeam(String teamName) {
        // The seven fixed ids and every exploit id count as prestige teams; assignTeam treats any
        // other team name as foreign.
        if (Set.of(TEAM_CHAMPION, TEAM_UNSTOPPABLE, TEAM_ELITE, TEAM_ON_FIRE,
                TEAM_RISING_STAR, TEAM_VETERAN, TEAM_WEEKLY).contains(teamName)) return true;
        for (TrainerProgress.Exploit exploit : TrainerProgress.Exploit.values())
            if (exploit.id.equals(teamName)) return true;
        return false;
    }

    public static void load() {
        DeferredJsonWriter.cancel(TITLES_FILE);
        // With no file there is nothing to keep, so the map is emptied and writes are allowed
        // again.
        if (!TITLES_FILE.exists()) {
            preferredTitles.clear();
            readable = true;
            return;
        }
        try (FileReader reader = new FileReader(TITLES_FILE)) {
            // The map is replaced only after parsing succeeds, so a bad file leaves the previous
            // in-memory choices in place.
            var loaded = LeaderboardDocumentRules.titles(JsonParser.parseReader(reader));
            preferredTitles.clear();
            preferredTitles.putAll(loaded);
            readable = true;
        } catch (Exception e) {
            readable = false;
            CobbleChallengeMod.LOGGER.error("Invalid preferred title file; retaining it and disabling title writes until repaired/restarted", e);
        }
    }

    public static void save() {
        // While the last load failed, nothing is submitted, so the file that failed to parse is
        // not replaced by the in-memory map.
        if (!readable) return;
        DeferredJsonWriter.submit(TITLES_FILE, preferredTitles);
    }
}
