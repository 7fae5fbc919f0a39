/*
 * Runs the Spire game loop for each player through a static map of Run objects keyed by UUID,
 * which nothing here writes to disk. startNewRun opens or continues a run and calls startFloor,
 * which builds the opponent, registers the challenge with BattleHandler and starts the battle
 * through RCTApi. Outcomes come back through onFloorCleared and endRun. clear advances the floor
 * and may set a pending perk, which must be taken through choosePerk before startNewRun will start
 * another floor. finish hands the cleared-floor count to SpireLeaderboard.
 */
package com.example.cobblechallenge.logic;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.cobblechallenge.CobbleChallengeMod;
import com.example.cobblechallenge.network.SpireStatusPayload;
import com.example.cobblechallenge.network.SyncPointsPayload;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.example.cobblechallenge.util.PointManager;
import com.example.cobblechallenge.util.RewardHelper;
import com.example.cobblechallenge.util.TeamGenerator;
import com.gitlab.srcmc.rctapi.api.RCTApi;
import com.gitlab.srcmc.rctapi.api.ai.RCTBattleAI;
import com.gitlab.srcmc.rctapi.api.battle.BattleRules;
import com.gitlab.srcmc.rctapi.api.trainer.Trainer;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerBag;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerNPC;
import com.gitlab.srcmc.rctapi.api.util.Text;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * The Infinite Spire: an endless climb of single battles against generated teams, one run per
 * player, kept in memory. Every fifth floor is a boss; after a boss, with enableSpirePerks, a perk
 * must be chosen before the climb goes on. The party is healed when a run begins and never between
 * floors except by a perk; bag items are off and the party keeps its own levels. A won floor pays
 * its points at once when enableSpirePoints. A loss, an abandon or a disconnect ends the run: its
 * cleared floors go to SpireLeaderboard.
 */
public final class SpireHandler {
    /**
     * The only names takePerk accepts; the healing and message branches in choosePerk assume these
     * three.
     */
    private static final List<String> PERKS = List.of("REST", "RECOVERY", "RISK");
    /**
     * Lost on server restart, since nothing in this class saves it.
     */
    private static final Map<UUID, Run> runs = new HashMap<>();

    /** One climb: the floor being attempted, a pending perk, RISK taken. */
    private static final class Run {
        /**
         * floor is the floor being attempted, so the floors cleared are floor - 1.
         */
        int floor = 1;
        boolean perkPending, risk;
    }

    private SpireHandler() {}

    public static boolean hasActiveRun(UUID player) {
        return runs.containsKey(player);
    }

    /** The floor being attempted; 0 without a run. */
    public static int getCurrentFloor(UUID player) {
        Run run = runs.get(player);
        return run == null ? 0 : run.floor;
    }

    static boolean boss(int floor) {
        // Floors 5, 10, 15 and so on are bosses.
        return floor % 5 == 0;
    }

    /** Opponent level: 18 on floor 1 and 3 more a floor, 100 from floor 28 on. */
    static int level(int floor) {
        // Computed in long and then capped, so a very large floor cannot overflow. Example: floor
        // 10 gives 45 and floor 28 gives 99, so the cap of 100 first applies at floor 29.
        return (int) Math.min(100, 15L + 3L * floor);
    }

    // ==================== RUN STATE ====================

    /** START: a new run at floor 1 (true), or the active run kept at its floor (false). */
    static boolean begin(UUID id) {
        // An existing run is left untouched, whether or not a perk is pending.
        if (runs.containsKey(id)) return false;
        runs.put(id, new Run());
        return true;
    }

    /**
     * A won floor: the next floor is set. Returns whether a perk is now pending, which only a boss
     * floor with enableSpirePerks gives.
     */
    static boolean clear(UUID id) {
        Run run = runs.get(id);
        if (run == null) return false;
        // Decided from the floor just won, before the increment, and any earlier flag is
        // overwritten. Example: winning floor 5 moves to floor 6 and, with perks on, returns true;
        // winning floor 6 returns false.
        run.perkPending = boss(run.floor) && CobbleChallengeConfig.enableSpirePerks;
        run.floor++;
        return run.perkPending;
    }

    /** Takes the pending perk; false, with nothing changed, when none is pending or the name is unknown. */
    static boolean takePerk(UUID id, String perk) {
        Run run = runs.get(id);
        if (run == null || !run.perkPending || !PERKS.contains(perk)) return false;
        run.perkPending = false;
        // risk can only turn on, so once RISK is taken it holds for the rest of the run.
        run.risk |= perk.equals("RISK");
        return true;
    }

    /** Ends the run and records its cleared floors; true when that is the player's new best. */
    static boolean finish(UUID id) {
        Run run = runs.remove(id);
        // Example: a run lost on floor 7 records 6 cleared floors. A loss on floor 1 records 0,
        // which never beats a best, since bests start at 0.
        return run != null && SpireLeaderboard.recordFloor(id, run.floor - 1);
    }

    // ==================== PLAYER ACTIONS ====================

    public static void sendStatus(class_3222 player, class_1297 npc) {
        UUID id = player.method_5667();
        Run run = runs.get(id);
        // A player without a run is sent no active run, floor 0, no pending perk, and their best
        // floor from SpireLeaderboard.
        ServerPlayNetworking.send(player, new SpireStatusPayload(run != null, getCurrentFloor(id),
                SpireLeaderboard.getBestFloor(id), npc.method_5628(), run != null && run.perkPending));
    }

    public static void startNewRun(class_3222 player, class_1297 npc) {
        UUID id = player.method_5667();
        if (!CobbleChallengeConfig.enableSpire) {
            say(player, "§cThe Infinite Spire is disabled on this server.");
            return;
        }
        Run run = runs.get(id);
        // A pending perk blocks the next floor, so the boss reward has to be chosen before
        // climbing on.
        if (run != null && run.perkPending) {
            say(player, "§eChoose a perk before climbing on.");
            return;
        }
        // Same order as the other starters: the Draft selection is released only when no
        // challenge is active.
        if (BattleHandler.hasActiveChallenge(player) || !DraftHandler.releaseSelectionForOtherMode(player)) {
            say(player, "§cYou already have an active challenge! Finish it first.");
            return;
        }
        // begin returns false for an existing run, which keeps its floor and skips the heal, so
        // coming back to the NPC does not refresh the party.
        boolean fresh = begin(id);
        if (fresh) {
            var party = Cobblemon.INSTANCE.getStorage().getParty(player);
            for (int i = 0; i < party.size(); i++) {
                Pokemon p = party.get(i);
                // Every occupied slot is healed, fainted or not.
                if (p != null) p.heal();
            }
            say(player, "§b§lThe ascent begins! §7Your party is healed; no healing between floors.");
        }
        // A new run whose first battle cannot start is dropped; an active run stays at its floor.
        if (!startFloor(player, npc, runs.get(id)) && fresh) runs.remove(id);
    }

    /**
     * Starts the run's floor against the Spire NPC: three generated members, one more each five
     * floors, and a full six with perfect IVs on boss floors (perfect IVs on every floor after
     * RISK; legendaries on level 100 bosses).
     */
    private static boolean startFloor(class_3222 player, class_1297 npc, Run run) {
        int floor = run.floor;
        int level = level(floor);
        boolean boss = boss(floor);
        boolean maxIVs = boss || run.risk;
        boolean legends = boss && level == 100;
        // The id joins the NPC's and the player's UUIDs, so each player has their own registration
        // for each Spire NPC.
        String trainerId = "spire_npc_" + npc.method_5667() + "_" + player.method_5667();
        try {
            RCTApi rctApi = RCTApi.getInstance("cobble_challenge");
            Pokemon[] team = TeamGenerator.generateRandomTeam(level, maxIVs, legends);
            // Non-boss floors keep the first 3 + floor / 5 members. Example: floor 4 keeps 3 and
            // floor 7 keeps 4, while floor 23 asks for 7, capped at team.length; boss floors keep
            // the whole generated team.
            if (!boss) team = Arrays.copyOf(team, Math.min(team.length, 3 + floor / 5));
            // The bag stays empty; createGimmicks receives it but leaves it unchanged.
            TrainerBag bag = new TrainerBag();
            TrainerNPC trainer = new TrainerNPC(Text.literal((boss ? "Spire Boss" : "Spire Keeper") + " - Floor " + floor),
                    team, ShowdownBridge.createGimmicks(team, level, bag), bag, new RCTBattleAI(), (class_1309) npc);
            // The player's existing trainer registration is reused when there is one; otherwise
            // the player is registered now.
            Trainer self = rctApi.getTrainerRegistry().getById(player.method_5845(), Trainer.class);
            if (self == null) self = rctApi.getTrainerRegistry().registerPlayer(player.method_5845(), player);
            // Tracked before the NPC is registered, so clearSpireChallenge undoes both on failure.
            BattleHandler.registerActiveSpireChallenge(player, new BattleHandler.ChallengeInfo(
                    level, -1, trainerId, false, null, maxIVs, legends, false, false, false, null, true));
            rctApi.getTrainerRegistry().registerNPC(trainerId, trainer);
            // withMaxItemUses(0) is what enforces the no-bag-items rule. A false return means the
            // battle did not start and falls through to the cleanup below.
            if (rctApi.getBattleManager().startSingle(self, trainer, new BattleRules.Builder().withMaxItemUses(0).build())) {
                say(player, "§b§lFloor " + floor + (boss ? " §c§lBOSS" : "") + " §7(Lv " + level + ", no bag items)");
                return true;
            }
            say(player, "§cThe floor battle could not start. Check your party and try again.");
        } catch (Exception e) {
            CobbleChallengeMod.LOGGER.error("Error starting Spire floor", e);
            say(player, "§cError starting Spire floor: " + e.getMessage());
        }
        // Reached after both a refused start and an exception, so the spire challenge is cleared
        // either way; dropping the run itself is left to the caller.
        BattleHandler.clearSpireChallenge(player);
        return false;
    }

    /** BattleHandler calls this after a won floor battle; the floor's points are doubled after RISK. */
    public static void onFloorCleared(class_3222 player) {
        UUID id = player.method_5667();
        Run run = runs.get(id);
        if (run == null) return;
        int floor = run.floor;
        // Uses the level of the floor just won, read before clear advances it. Example: floor 10
        // after RISK pays twice calculateReward(45).
        int points = RewardHelper.calculateReward(level(floor)) * (run.risk ? 2 : 1);
        // clear runs inside the message, so the text knows whether a perk is now pending; the
        // floor advances even when Spire points are off.
        say(player, "§a§lFloor " + floor + " cleared! " + (clear(id)
                ? "§6Choose a perk at the Spire Keeper."
                : "§7Talk to the Spire Keeper to climb to floor " + (floor + 1) + "."));
        if (CobbleChallengeConfig.enableSpirePoints) {
            PointManager.addPoints(id, points);
            int total = PointManager.getPoints(id);
            // The client is sent the new total after the points are added.
            ServerPlayNetworking.send(player, new SyncPointsPayload(total));
            say(player, "§a[+] You earned " + points + " Challenge Points! §7(Total: " + total + ")");
        }
    }

    /**
     * REST heals the Pokémon still standing, RECOVERY revives the fainted ones, RISK heals nothing
     * but gives perfect IVs to every later opponent and doubles the points of every later floor.
     */
    public static void choosePerk(class_3222 player, String perk) {
        // takePerk checks both the name and the pending flag, so an unknown name or a second
        // choice changes nothing.
        if (!takePerk(player.method_5667(), perk)) {
            say(player, "§cThere is no perk to choose.");
            return;
        }
        if (!perk.equals("RISK")) {
            var party = Cobblemon.INSTANCE.getStorage().getParty(player);
            for (int i = 0; i < party.size(); i++) {
                Pokemon p = party.get(i);
                // isFainted must equal whether RECOVERY was chosen: REST heals only standing
                // members and RECOVERY only fainted ones. Example: with one fainted and one hurt
                // member, REST heals only the hurt one.
                if (p != null && p.isFainted() == perk.equals("RECOVERY")) p.heal();
            }
        }
        say(player, switch (perk) {
            case "REST" -> "§aRest: your standing Pokémon are fully healed.";
            case "RECOVERY" -> "§aRecovery: your fainted Pokémon are revived.";
            // Only RISK reaches default, because takePerk has already refused any other name.
            default -> "§6Risk: stronger opponents from now on, and double points for every floor.";
        });
    }

    /** Ends the run after a loss (abandoned false) or an abandon or disconnect (true). */
    public static void endRun(class_3222 player, boolean abandoned) {
        UUID id = player.method_5667();
        // The run is read before finish removes it, so the message can still report floor - 1.
        Run run = runs.get(id);
        // A second call, such as a disconnect after a loss, finds no run and does nothing.
        if (run == null) return;
        boolean record = finish(id);
        say(player, (abandoned ? "§eSpire run abandoned: " : "§c§lSpire run over! §c") + (run.floor - 1)
                + " floors cleared." + (record ? " §6§lNEW RECORD!" : ""));
    }

    private static void say(class_3222 player, String message) {
        player.method_7353(class_2561.method_43470(message), false);
    }
}
