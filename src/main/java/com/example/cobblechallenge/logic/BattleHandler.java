/*
 * Runs the life cycle of the mod's challenge battles (standard, weekly, signature, co-op, master,
 * draft, spire and front waves), keyed by player UUID in static maps. Start methods validate,
 * build the opponent through the RCT API, optionally level-sync the party, record a ChallengeInfo,
 * then start the battle and open a BattleHistory entry; if the start fails, cleanupChallenge
 * undoes it. observeBattle binds a live battle to the current ChallengeInfo and queues its end,
 * which reconcileBattleEnds settles as a defeat if the challenge is still tracked. handleVictory
 * and handleDefeat remove the ChallengeInfo first, so a challenge settles once, then restore
 * levels and parties, remove temp trainers and apply streaks, points and rewards.
 */
package com.example.cobblechallenge.logic;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.cobblechallenge.CobbleChallengeMod;
import com.example.cobblechallenge.network.ModNetworking;
import com.example.cobblechallenge.network.SyncPointsPayload;
import com.example.cobblechallenge.network.SyncStreakPayload;
import com.example.cobblechallenge.util.ChallengeNpcRules;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.example.cobblechallenge.util.PointManager;
import com.example.cobblechallenge.util.RewardHelper;
import com.example.cobblechallenge.util.StreakManager;
import com.example.cobblechallenge.util.TeamGenerator;
import com.gitlab.srcmc.rctapi.api.RCTApi;
import com.gitlab.srcmc.rctapi.api.ai.RCTBattleAI;
import com.gitlab.srcmc.rctapi.api.battle.BattleFormat;
import com.gitlab.srcmc.rctapi.api.battle.BattleManager;
import com.gitlab.srcmc.rctapi.api.battle.BattleRules;
import com.gitlab.srcmc.rctapi.api.battle.BattleState;
import com.gitlab.srcmc.rctapi.api.trainer.Trainer;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerBag;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerNPC;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerPlayer;
import com.gitlab.srcmc.rctapi.api.util.Text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public class BattleHandler {

    /**
     * Tracks active challenge info for each player.
     */
    private static final Map<UUID, ChallengeInfo> activeChallenges = new HashMap<>();
    /**
     * Maps a player to the battle observed for their current challenge. Lookups compare the stored
     * info with == against the live ChallengeInfo, so a binding left from an earlier challenge
     * never matches a newer one, even when the records are equal field by field.
     */
    private static final Map<UUID, BattleBinding> bindings = new HashMap<>();
    /**
     * Bindings whose battle has ended, waiting for reconcileBattleEnds. This is the only map the
     * battle end handler writes, and it is a ConcurrentHashMap, unlike the other two.
     */
    private static final Map<UUID, BattleBinding> endedBattles = new ConcurrentHashMap<>();

    /**
     * Registers a front-wave challenge with only level and wave id set. It throws rather than
     * replace an existing entry, and history begins only once the entry is in place.
     */
    static ChallengeInfo trackFront(class_3222 player, int level, UUID waveId) {
        ChallengeInfo info = new ChallengeInfo(
                level, -1, "", false, null, false, false, false, false, false, null, false, waveId);
        // putIfAbsent makes the check and the insert one step. A player who already has any
        // tracked challenge gets an exception and no history entry.
        if (activeChallenges.putIfAbsent(player.method_5667(), info) != null) {
            throw new IllegalStateException("Battle already tracked");
        }
        BattleHistory.begin(player.method_5667(), info);
        return info;
    }

    /**
     * The two-argument remove only succeeds while the map still holds this exact info, so a
     * challenge that has since replaced it is left alone and its history is not cancelled.
     */
    static void cancelFrontStart(UUID playerId, ChallengeInfo info) {
        if (activeChallenges.remove(playerId, info)) BattleHistory.cancel(playerId);
    }

    /**
     * Decides whether a battle result for battleId belongs to the player's current challenge. The
     * expected id is taken only from a binding made for that same ChallengeInfo. The final
     * comparison, including the special case for front waves, is left to BattleClosureRules.
     */
    public static boolean matchesResult(UUID playerId, UUID battleId) {
        ChallengeInfo info = activeChallenges.get(playerId);
        if (info == null) return false;
        BattleBinding binding = bindings.get(playerId);
        // If there is no binding, or the binding belongs to an older challenge, expected is null
        // and acceptsResult must decide without a known battle id.
        UUID expected = binding != null && binding.info() == info ? binding.battle() : null;
        return BattleClosureRules.acceptsResult(expected, battleId, info.frontsWave() != null);
    }

    /**
     * Front waves skip all level, party and reward handling here. The finally block closes the
     * history entry even if TwoFronts.finish throws, and it always records zero points.
     */
    private static void finishFront(class_3222 player, ChallengeInfo info, String result, int turns) {
        try {
            TwoFronts.finish(player, info.frontsWave(), result.equals("VICTORY"));
        } finally {
            BattleHistory.finish(player, info, result, turns, 0);
        }
    }

    // ==================== OBSERVE BATTLE (BOUND + FALLBACK) ====================

    public static void observeBattle(PokemonBattle battle) {
        // Collects only players whose binding is new in this call. If the battle is observed again
        // for the same challenge, no second end handler is added.
        Map<UUID, BattleBinding> observed = new HashMap<>();
        for (class_3222 player : battle.getPlayers()) {
            ChallengeInfo info = activeChallenges.get(player.method_5667());
            if (info == null) continue;
            BattleBinding previous = bindings.get(player.method_5667());
            // The info comparison is by identity. A binding left from an earlier challenge is
            // replaced, not kept.
            if (previous != null && previous.info() == info) continue;
            BattleBinding binding = new BattleBinding(battle.getBattleId(), info);
            bindings.put(player.method_5667(), binding);
            observed.put(player.method_5667(), binding);
        }
        if (observed.isEmpty()) return;
        // The handler captures the observed map as it was built here, and on end copies all of it
        // into endedBattles in one step. It returns Unit.INSTANCE because the handler list takes a
        // Kotlin function.
        battle.getOnEndHandlers().add(endedBattle -> {
            endedBattles.putAll(observed);
            return Unit.INSTANCE;
        });
    }

    /**
     * Settles ended battles, and is meant to be called again later, since entries the closure
     * rules reject stay queued. Removing entries while iterating is allowed on a
     * ConcurrentHashMap's entry set.
     */
    public static void reconcileBattleEnds(MinecraftServer server) {
        if (endedBattles.isEmpty()) return;
        for (Map.Entry<UUID, BattleBinding> entry : endedBattles.entrySet()) {
            UUID playerId = entry.getKey();
            BattleBinding binding = entry.getValue();
            // The challenge has already been settled (for example by handleVictory) or replaced,
            // so the queued end is dropped without further action.
            if (activeChallenges.get(playerId) != binding.info()) {
                endedBattles.remove(playerId, binding); bindings.remove(playerId, binding); continue;
            }
            class_3222 player = server.method_3760().method_14602(playerId);
            // An offline player's end entry is dropped but the binding stays; handleDisconnect
            // clears bindings on its own.
            if (player == null) { endedBattles.remove(playerId, binding); continue; }
            PokemonBattle active = BattleRegistry.getBattleByParticipatingPlayer(player);
            // The player's current battle, if any, is passed to canClean with its ended flag.
            // While that check fails, the entry stays queued for the next call.
            if (!BattleClosureRules.canClean(binding.battle(),
                    active == null ? null : active.getBattleId(), active != null && active.getEnded())) continue;
            // Both maps are cleared before handleDefeat runs, so a later call cannot settle the
            // same battle twice. A still-tracked challenge whose battle ended is treated as a
            // loss, with the turn count of the current battle or 0 if there is none.
            endedBattles.remove(playerId, binding); bindings.remove(playerId, binding);
            handleDefeat(player, active == null ? 0 : active.getTurn());
        }
    }

    // ==================== SPIRE ====================

    /**
     * Register a Spire challenge for tracking outcomes.
     */
    public static void registerActiveSpireChallenge(class_3222 player, ChallengeInfo info) {
        // Unlike trackFront, put overwrites any existing entry without a check.
        activeChallenges.put(player.method_5667(), info);
        BattleHistory.begin(player, info);
    }

    /**
     * Clear an active Spire challenge.
     */
    public static void clearSpireChallenge(class_3222 player) {
        // Only a spire entry is removed. Any other active challenge for the player stays
        // untouched.
        ChallengeInfo info = activeChallenges.get(player.method_5667());
        if (info != null && info.isSpire()) {
            activeChallenges.remove(player.method_5667());
            BattleHistory.cancel(player.method_5667());
            despawnTempById(player, info.tempTrainerEntityId(), info.tempTrainerId());
        }
    }

    // ==================== START BATTLE ====================

    public static void startBattle(class_3222 player, int level, class_1297 npcEntity, boolean maxIVs, boolean allowLegendaries, boolean levelSync, boolean isDoubleBattle) {
        // Public entry point with no preset team and no signature flag.
        startBattle(player, level, npcEntity, maxIVs, allowLegendaries, levelSync, isDoubleBattle, null, false);
    }

    public static void startWeeklyBattle(class_3222 player, class_1297 npc, Pokemon[] team) {
        // Weekly battles are fixed at level 100, max IVs, no legendaries, level sync on and single
        // format. The given team is used as is.
        startBattle(player, 100, npc, true, false, true, false, team, false);
    }

    static void startSignature(class_3222 player, class_1297 npc, int level) {
        // Every precondition failure throws one IllegalArgumentException with a single message,
        // instead of the chat replies the other start methods give.
        if (npc == null || !npc.method_5805() || !player.method_5805() || player.method_7325()
                || !ChallengeNpcRules.canChallenge(player, npc, level)
                || !DatapackTeams.hasSignature(player, npc, level)
                || hasActiveChallenge(player) || SpireHandler.hasActiveRun(player.method_5667())) {
            throw new IllegalArgumentException(
                    "Return to the named trainer with a mastered badge and finish any active battle.");
        }
        // The signature team is fetched at the challenge level. The signature flag passed on makes
        // handleVictory stop after recovery, so no streak, points or coins are given.
        var team = DatapackTeams.byId(DatapackTeams.signatureId(level), level, true, false);
        startBattle(player, level, npc, true, false, true, false, team.members(), true);
    }

    /**
     * Checks run in a fixed order, and each failure returns before anything is registered. After
     * the NPC trainer is registered, every failure must unregister it, either directly or through
     * cleanupChallenge once the ChallengeInfo exists.
     */
    private static void startBattle(class_3222 player, int level, class_1297 npcEntity, boolean maxIVs, boolean allowLegendaries, boolean levelSync, boolean isDoubleBattle, Pokemon[] weeklyTeam, boolean signature) {
        try {
            // Only multiples of 10 from 10 to 100 pass: 50 passes, while 55 (55 % 10 = 5) and 110
            // are rejected.
            if (level < 10 || level > 100 || (level % 10 != 0)) {
                player.method_7353(class_2561.method_30163("§cInvalid challenge level."), false);
                return;
            }

            // hasActiveChallenge runs first and may itself settle a stale ended battle as a
            // defeat. A false result from releaseSelectionForOtherMode also blocks the start.
            if (hasActiveChallenge(player) || !DraftHandler.releaseSelectionForOtherMode(player)
                    || SpireHandler.hasActiveRun(player.method_5667())) {
                player.method_7353(class_2561.method_30163("§cYou already have an active challenge! Finish it first."), false);
                return;
            }

            if (!ChallengeNpcRules.canChallenge(player, npcEntity, level)) {
                player.method_7353(class_2561.method_30163("§cInvalid NPC entity."), false);
                return;
            }
            
            // Double Battle requires at least 2 Pokemon in party
            if (isDoubleBattle) {
                try {
                    PlayerPartyStore playerParty = Cobblemon.INSTANCE.getStorage().getParty(player);
                    int partySize = 0;
                    for (int i = 0; i < playerParty.size(); i++) {
                        if (playerParty.get(i) != null) partySize++;
                    }
                    if (partySize < 2) {
                        player.method_7353(class_2561.method_30163("§cYou need at least 2 Pokémon for a Double Battle!"), false);
                        return;
                    }
                } catch (Exception e) {
                    // If the party cannot be read, the error is only logged and the double battle
                    // starts anyway.
                    CobbleChallengeMod.LOGGER.error("Failed to check party size", e);
                }
            }

            String battleFormat = isDoubleBattle ? "Double Battle" : "Single Battle";
            player.method_7353(class_2561.method_30163("§aChallenge Level " + level + " (" + battleFormat + ") accepted!"), false);
            player.method_7353(class_2561.method_30163("§eGenerating opponent team..."), false);

            String trainerName = npcEntity.method_16914() ? npcEntity.method_5797().getString() : "The Challenger";

            RCTApi rctApi = RCTApi.getInstance("cobble_challenge");

            // The id contains both the NPC and the player UUID, so two players fighting the same
            // NPC get separate registry entries. The same id is later stored as tempTrainerId for
            // unregistering.
            String uniqueTrainerId = "challenge_npc_" + npcEntity.method_5667().toString() + "_" + player.method_5667().toString();

            TrainerBag trainerBag = new TrainerBag();
            DatapackTeams.Generated configured = null;
            Pokemon[] pokemonTeam;
            // A weekly team bypasses datapack choice. Otherwise a datapack team is tried first,
            // with count 2 for doubles and 1 for singles, and TrainerStyles.generate is used only
            // when none is chosen.
            if (weeklyTeam != null) {
                pokemonTeam = weeklyTeam;
            } else {
                configured = DatapackTeams.choose(
                        npcEntity, level, maxIVs, allowLegendaries, "standard", isDoubleBattle ? 2 : 1);
                pokemonTeam = configured != null ? configured.members()
                        : TrainerStyles.generate(npcEntity, level, maxIVs, allowLegendaries);
            }
            if (configured != null) player.method_7353(class_2561.method_43470(
                    "§bDatapack opponent: " + configured.id() + ". Explicit stats replace random defaults."), false);

            // Weekly teams and datapack teams without gimmicks skip the Showdown gimmicks
            TrainerNPC.GimmicksMap gimmicks = (weeklyTeam != null || (configured != null && !configured.gimmicks()))
                    ? new TrainerNPC.GimmicksMap()
                    : ShowdownBridge.createGimmicks(pokemonTeam, level, trainerBag);

            // If the NPC entity is not a class_1309, the cast throws before registration, and the
            // outer catch cleans up with nothing to unregister.
            TrainerNPC npcTrainerObj = new TrainerNPC(
                    Text.literal(trainerName),
                    pokemonTeam,
                    gimmicks,
                    trainerBag,
                    new RCTBattleAI(),
                    (class_1309) npcEntity
            );

            rctApi.getTrainerRegistry().registerNPC(uniqueTrainerId, npcTrainerObj);

            String ivDesc = maxIVs ? "Max IVs" : "Random IVs";
            String legDesc = allowLegendaries ? "Legendaries allowed" : "No legendaries";
            String battleDesc = isDoubleBattle ? "Double" : "Single";
            player.method_7353(class_2561.method_30163("§aVS §6§l" + trainerName + " §a- " + battleDesc + ", " + ivDesc + ", " + legDesc + (levelSync ? ", Level Sync ON" : "")), false);

            // applyLevelSync either returns a map or throws; a throw reaches the outer catch while
            // no ChallengeInfo exists yet, so the trainer registered above is unregistered first.
            Map<UUID, Integer> originalLevels = null;
            if (levelSync) {
                try {
                    originalLevels = applyLevelSync(player, level);
                } catch (RuntimeException e) {
                    rctApi.getTrainerRegistry().unregisterById(uniqueTrainerId);
                    throw e;
                }
                if (originalLevels != null) {
                    player.method_7353(class_2561.method_30163("§d§lLevel Sync! §dYour Pokemon are temporarily scaled to Lv " + level), false);
                }
            }

            // Looks up the player's trainer first and registers one only if it is missing. A null
            // result after both steps aborts the start.
            Trainer playerTrainer = rctApi.getTrainerRegistry().getById(player.method_5845(), Trainer.class);

            if (playerTrainer == null) {
                playerTrainer = rctApi.getTrainerRegistry().registerPlayer(player.method_5845(), player);
                CobbleChallengeMod.LOGGER.info("Auto-registered player {} as trainer", player.method_5477().getString());
            }

            // No ChallengeInfo exists yet, so cleanupChallenge could not find the trainer id;
            // levels and the NPC registration are undone here.
            if (playerTrainer == null) {
                player.method_7353(class_2561.method_30163("§cFailed to register you as a trainer."), false);
                if (originalLevels != null) restoreLevels(player, originalLevels);
                try { rctApi.getTrainerRegistry().unregisterById(uniqueTrainerId); } catch (Exception ignored) {}
                return;
            }

            // The entry is recorded before the battle starts, so any lookup during or after the
            // start, such as observeBattle, finds it. Entity id -1 means there is no spawned
            // entity to remove.
            activeChallenges.put(
                    player.method_5667(),
                    new ChallengeInfo(
                            level,
                            -1,
                            uniqueTrainerId,
                            levelSync,
                            originalLevels,
                            maxIVs,
                            allowLegendaries,
                            false,
                            false,
                            false,
                            null,
                            false,
                            null,
                            signature
                    )
            );

            boolean battleStarted;
            if (isDoubleBattle) {
                battleStarted = rctApi.getBattleManager().startDouble(playerTrainer, npcTrainerObj);
                CobbleChallengeMod.LOGGER.info("Starting DOUBLE battle for player {}", player.method_5477().getString());
            } else {
                // Only weekly singles use custom rules, which set item uses to 0. Doubles and
                // other singles use the manager's defaults.
                battleStarted = (weeklyTeam == null) 
                        ? rctApi.getBattleManager().startSingle(playerTrainer, npcTrainerObj)
                        : rctApi.getBattleManager().startSingle(playerTrainer, npcTrainerObj,
                        new BattleRules.Builder().withMaxItemUses(0).build());
            }

            // History begins only once the start has succeeded. A failed start removes the entry
            // through cleanupChallenge, which restores levels and unregisters the trainer by
            // tempTrainerId.
            if (battleStarted) {
                BattleHistory.begin(player, activeChallenges.get(player.method_5667()));
                player.method_7353(class_2561.method_30163("§a§lBATTLE STARTED!"), false);
            } else {
                player.method_7353(class_2561.method_30163("§cFailed to start battle. Are you already in a battle?"), false);
                cleanupChallenge(player);
            }

        } catch (Exception e) {
            // Any exception after the entry is recorded is cleaned up the same way as a failed
            // start. Before that, cleanupChallenge falls back to restoreIfPending for levels.
            CobbleChallengeMod.LOGGER.error("Error starting battle", e);
            player.method_7353(class_2561.method_30163("§cError starting battle: " + e.getMessage()), false);
            cleanupChallenge(player);
        }
    }

    // ==================== CO-OP BATTLE ====================

    /**
     * Start a co-op multi battle: host and partner against two NPC trainers that share one split team.
     */
    public static void startCoopBattle(class_3222 host, class_3222 partner, int level,
                                        class_1297 npcEntity, boolean maxIVs, boolean allowLegendaries, boolean levelSync) {
        // Each player's busy check runs before the shared checks. A busy partner is reported only
        // to the host.
        try {
            if (hasActiveChallenge(host) || !DraftHandler.releaseSelectionForOtherMode(host)
                    || SpireHandler.hasActiveRun(host.method_5667())) {
                host.method_7353(class_2561.method_30163("§cYou already have an active challenge!"), false);
                return;
            }
            if (hasActiveChallenge(partner) || !DraftHandler.releaseSelectionForOtherMode(partner)
                    || SpireHandler.hasActiveRun(partner.method_5667())) {
                host.method_7353(class_2561.method_30163("§c" + partner.method_5477().getString() + " is already in a challenge!"), false);
                return;
            }
            if (level < 10 || level > 100 || (level % 10 != 0)) {
                host.method_7353(class_2561.method_30163("§cInvalid challenge level."), false);
                return;
            }
            // Both players must be in the same world as well
            if (!ChallengeNpcRules.canChallenge(host, npcEntity, level)
                    || partner.method_37908() != host.method_37908()) {
                // The same message covers both a failed NPC check and players in different worlds.
                host.method_7353(class_2561.method_30163("§cNPC entity not found."), false);
                return;
            }
            // Both need at least 2 Pokemon
            for (class_3222 p : new class_3222[]{host, partner}) {
                // This count is not wrapped in its own try. A party read error ends the whole
                // start in the outer catch, which cleans up both players.
                PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(p);
                int count = 0;
                for (int i = 0; i < party.size(); i++) if (party.get(i) != null) count++;
                if (count < 2) {
                    host.method_7353(class_2561.method_43470("§c[Co-op] " + p.method_5477().getString() + " needs at least 2 Pokémon!"), false);
                    partner.method_7353(class_2561.method_43470("§c[Co-op] " + p.method_5477().getString() + " needs at least 2 Pokémon!"), false);
                    return;
                }
            }

            RCTApi rctApi = RCTApi.getInstance("cobble_challenge");

            // One team, later split between the two NPC seats
            TrainerBag trainerBag = new TrainerBag();
            // Datapack teams use mode "coop" with count 2; otherwise a random team is generated
            // with the same level and IV and legendary options.
            DatapackTeams.Generated configured = DatapackTeams.choose(
                    npcEntity, level, maxIVs, allowLegendaries, "coop", 2);
            Pokemon[] npcTeam = configured == null
                    ? TeamGenerator.generateRandomTeam(level, maxIVs, allowLegendaries)
                    : configured.members();
            TrainerNPC.GimmicksMap gimmicks = configured != null && !configured.gimmicks()
                    ? new TrainerNPC.GimmicksMap()
                    : ShowdownBridge.createGimmicks(npcTeam, level, trainerBag);
            if (configured != null) {
                host.method_7353(class_2561.method_43470("§bDatapack opponent: " + configured.id()), false);
                partner.method_7353(class_2561.method_43470("§bDatapack opponent: " + configured.id()), false);
            }

            // Split between the two NPC seats (first half → NPC left, second half → NPC right)
            int half = (npcTeam.length + 1) / 2;
            // half rounds up, so the left seat gets the extra member: 6 members split 3/3, 5 split
            // 3/2, and 1 splits 1/0, leaving the right seat empty.
            Pokemon[] team1 = Arrays.copyOfRange(npcTeam, 0, half);
            Pokemon[] team2 = Arrays.copyOfRange(npcTeam, half, npcTeam.length);

            // Each NPC seat is anchored to an armor stand offset to one side of the challenger
            TrainerNPC npcTrainer1 = coopOpponent(npcEntity, team1, gimmicks, trainerBag, -1);
            // Both seats share one gimmicks map, but only the left seat gets the bag passed to
            // createGimmicks; the right seat gets a new empty bag.
            TrainerNPC npcTrainer2 = coopOpponent(npcEntity, team2, gimmicks, new TrainerBag(), 1);

            TrainerPlayer rctHost = new TrainerPlayer(host);
            TrainerPlayer rctPartner = new TrainerPlayer(partner);

            Map<UUID, Integer> hostOrig = null;
            Map<UUID, Integer> partnerOrig = null;
            // Unlike single battles, a sync failure here is not caught locally. It reaches the
            // outer catch before any ChallengeInfo exists, so cleanupChallenge's restoreIfPending
            // path handles recovery.
            if (levelSync) {
                // The host is synced first, so if the partner's sync throws, the host's levels are
                // already scaled and depend on that pending-backup recovery.
                hostOrig = applyLevelSync(host, level);
                partnerOrig = applyLevelSync(partner, level);
                if (hostOrig != null || partnerOrig != null) {
                    host.method_7353(class_2561.method_30163("§d§lLevel Sync! §dBoth teams temporarily scaled to Lv " + level), false);
                    partner.method_7353(class_2561.method_30163("§d§lLevel Sync! §dBoth teams temporarily scaled to Lv " + level), false);
                }
            }

            // Each player tracks their own original levels.
            // partnerUUID is cross-linked so one side's result also settles the partner.
            activeChallenges.put(host.method_5667(), new ChallengeInfo(level, -1, "",
                    levelSync, hostOrig, maxIVs, allowLegendaries, false, false, true, partner.method_5667(), false));
            // Both entries use an empty trainer id and entity id -1, because the seats are never
            // put in the registry and despawnTempById has nothing to remove.
            activeChallenges.put(partner.method_5667(), new ChallengeInfo(level, -1, "",
                    levelSync, partnerOrig, maxIVs, allowLegendaries, false, false, true, host.method_5667(), false));

            // A null battle id is the failure signal here, unlike the boolean results of
            // startSingle and startDouble.
            UUID battleId = rctApi.getBattleManager().startBattle(
                    List.of(rctHost, rctPartner),
                    List.of(npcTrainer1, npcTrainer2),
                    BattleFormat.GEN_9_MULTI,
                    rctApi.getBattleManager().getDefaultRules()
            );

            // History for both players begins only after a battle id is returned.
            if (battleId != null) {
                BattleHistory.begin(host, activeChallenges.get(host.method_5667()));
                BattleHistory.begin(partner, activeChallenges.get(partner.method_5667()));
                host.method_7353(class_2561.method_43470("§a§l[Co-op] BATTLE STARTED! Good luck, " + partner.method_5477().getString() + "!"), false);
                partner.method_7353(class_2561.method_43470("§a§l[Co-op] BATTLE STARTED! Good luck, " + host.method_5477().getString() + "!"), false);
                CobbleChallengeMod.LOGGER.info("Co-op battle started: {} + {} vs NPC Lv {}", host.method_5477().getString(), partner.method_5477().getString(), level);
            } else {
                host.method_7353(class_2561.method_30163("§cFailed to start co-op battle."), false);
                partner.method_7353(class_2561.method_30163("§cFailed to start co-op battle."), false);
                cleanupChallenge(host);
                cleanupChallenge(partner);
            }

        } catch (Exception e) {
            CobbleChallengeMod.LOGGER.error("Error starting co-op battle", e);
            host.method_7353(class_2561.method_30163("§cError starting co-op battle: " + e.getMessage()), false);
            partner.method_7353(class_2561.method_30163("§cError starting co-op battle: " + e.getMessage()), false);
            // Both players are cleaned up, because the exception may come after either entry was
            // recorded.
            cleanupChallenge(host);
            cleanupChallenge(partner);
        }
    }

    /** Builds a co-op NPC seat anchored beside the challenger; side is -1 or 1. */
    private static TrainerNPC coopOpponent(class_1297 challenger, Pokemon[] team, TrainerNPC.GimmicksMap gimmicks,
                                           TrainerBag bag, int side) {
        // The same offset is scaled by side, so -1 and 1 place the two anchors at equal distance
        // on opposite sides of the challenger, at its height.
        class_243 offset = class_243.method_1030(0.0F, challenger.method_36454() + 90.0F).method_1021(0.65 * side);
        // The anchor is only constructed here, and this method does nothing to add it to the
        // world. It is faced the same way as the challenger.
        class_1531 anchor = new class_1531(challenger.method_37908(), challenger.method_23317() + offset.field_1352,
                challenger.method_23318(), challenger.method_23321() + offset.field_1350);
        anchor.method_36456(challenger.method_36454());
        // Both seats share one display name; only the team, bag and anchor differ.
        return new TrainerNPC(Text.literal("The Challenger [Co-op]"), team, gimmicks, bag, new RCTBattleAI(), anchor);
    }

    // ==================== MASTER BATTLE ====================

    public static void startMasterBattle(class_3222 player, class_1297 npcEntity) {
        // Master battles ignore the level, IV and legendary options: the team is always level 100
        // with max IVs and legendaries allowed.
        try {
            if (hasActiveChallenge(player) || !DraftHandler.releaseSelectionForOtherMode(player)
                    || SpireHandler.hasActiveRun(player.method_5667())) {
                player.method_7353(class_2561.method_30163("§cActive challenge already in progress."), false);
                return;
            }

            String trainerName = "Master of Challenges";

            RCTApi rctApi = RCTApi.getInstance("cobble_challenge");

            String uniqueTrainerId = "master_npc_" + npcEntity.method_5667().toString() + "_" + player.method_5667().toString();

            TrainerBag trainerBag = new TrainerBag();
            // Built at level 100 with both flags true, the same as the draft opponent.
            Pokemon[] pokemonTeam = TeamGenerator.generateRandomTeam(100, true, true);
            TrainerNPC.GimmicksMap gimmicks = ShowdownBridge.createGimmicks(pokemonTeam, 100, trainerBag);

            TrainerNPC npcTrainerObj = new TrainerNPC(Text.literal(trainerName), pokemonTeam, gimmicks, trainerBag, new RCTBattleAI(), (class_1309) npcEntity);
            rctApi.getTrainerRegistry().registerNPC(uniqueTrainerId, npcTrainerObj);

            Trainer playerTrainer = rctApi.getTrainerRegistry().getById(player.method_5845(), Trainer.class);
            if (playerTrainer == null) playerTrainer = rctApi.getTrainerRegistry().registerPlayer(player.method_5845(), player);

            // Master battles always sync the team to level 100; a failed sync unregisters the
            // trainer, which cleanupChallenge cannot find yet.
            Map<UUID, Integer> originalLevels;
            // A sync failure must unregister the trainer here, because no ChallengeInfo holds its
            // id yet.
            try {
                originalLevels = applyLevelSync(player, 100);
            } catch (RuntimeException e) {
                rctApi.getTrainerRegistry().unregisterById(uniqueTrainerId);
                throw e;
            }
            if (originalLevels != null) {
                player.method_7353(class_2561.method_43470("§d§lLevel Sync! §dYour team is temporarily scaled to Lv 100 for this raid.").method_27692(class_124.field_1076), false);
            }

            // The level-sync flag is derived from whether a backup map exists. Master mode sets
            // maxIVs true, which later keeps these battles out of streak resets.
            activeChallenges.put(
                    player.method_5667(),
                    new ChallengeInfo(100, -1, uniqueTrainerId, originalLevels != null, originalLevels, true, true, false, true)
            );

            boolean battleStarted = rctApi.getBattleManager().startSingle(playerTrainer, npcTrainerObj);

            if (battleStarted) {
                BattleHistory.begin(player, activeChallenges.get(player.method_5667()));
                player.method_7353(class_2561.method_43470("§6§lThe fated match against the Master begins!").method_27692(class_124.field_1065), false);
            } else {
                player.method_7353(class_2561.method_30163("§cFailed to engage the Master."), false);
                cleanupChallenge(player);
            }

        } catch (Exception e) {
            // The catch only logs and cleans up; it sends the player no error text.
            CobbleChallengeMod.LOGGER.error("Error starting master battle", e);
            cleanupChallenge(player);
        }
    }

    // ==================== DRAFT BATTLE ====================

    public static void startDraftBattle(class_3222 player, class_1297 npcEntity) {
        // Every path that does not start the battle restores the draft party, whether by a direct
        // call or through cleanupChallenge's isDraft branch.
        try {
            // Only hasActiveChallenge is checked; the draft-release and spire checks of the other
            // modes are not made here.
            if (hasActiveChallenge(player)) {
                player.method_7353(class_2561.method_30163("§cActive challenge already in progress."), false);
                DraftHandler.restoreParty(player);
                return;
            }

            String trainerName = npcEntity.method_16914() ? npcEntity.method_5797().getString() : "The Drafter";

            RCTApi rctApi = RCTApi.getInstance("cobble_challenge");

            String uniqueTrainerId = "draft_npc_" + npcEntity.method_5667().toString() + "_" + player.method_5667().toString();

            TrainerBag trainerBag = new TrainerBag();
            Pokemon[] pokemonTeam = TeamGenerator.generateRandomTeam(100, true, true);
            TrainerNPC.GimmicksMap gimmicks = ShowdownBridge.createGimmicks(pokemonTeam, 100, trainerBag);

            TrainerNPC npcTrainerObj = new TrainerNPC(Text.literal(trainerName), pokemonTeam, gimmicks, trainerBag, new RCTBattleAI(), (class_1309) npcEntity);
            rctApi.getTrainerRegistry().registerNPC(uniqueTrainerId, npcTrainerObj);

            Trainer playerTrainer = rctApi.getTrainerRegistry().getById(player.method_5845(), Trainer.class);
            if (playerTrainer == null) playerTrainer = rctApi.getTrainerRegistry().registerPlayer(player.method_5845(), player);

            // Draft battles record no level sync, so levels are never restored for them. The
            // isDraft flag makes every settling path restore the party.
            activeChallenges.put(
                    player.method_5667(),
                    new ChallengeInfo(100, -1, uniqueTrainerId, false, null, true, true, true, false)
            );

            // A failed start goes through cleanupChallenge, which restores the draft party from
            // the isDraft flag.
            boolean battleStarted = rctApi.getBattleManager().startSingle(playerTrainer, npcTrainerObj);

            if (battleStarted) {
                BattleHistory.begin(player, activeChallenges.get(player.method_5667()));
                player.method_7353(class_2561.method_43470("§6§lThe Ultimate Challenge begins!").method_27692(class_124.field_1065), false);
            } else {
                player.method_7353(class_2561.method_30163("§cFailed to start draft battle."), false);
                cleanupChallenge(player);
            }

        } catch (Exception e) {
            CobbleChallengeMod.LOGGER.error("Error starting draft battle", e);
            // cleanupChallenge only restores the party when the entry was already recorded; the
            // direct call also covers exceptions before that point.
            cleanupChallenge(player);
            DraftHandler.restoreParty(player);
        }
    }

    // ==================== VICTORY ====================

    public static void handleVictory(class_3222 player, int turns) {
        // Removing first makes a second victory or defeat call for the same player return at once.
        ChallengeInfo info = activeChallenges.remove(player.method_5667());
        if (info == null) return;
        if (info.frontsWave() != null) { finishFront(player, info, "VICTORY", turns); return; }

        // Facts are read before levels are restored, so bounty checks see the party as it was in
        // battle.
        BattleFacts facts = captureFacts(player);
        // Points before the rewards give the delta stored in history: with 200 before and 260
        // after, 60 is recorded.
        int pointsBefore = PointManager.getPoints(player.method_5667());
        boolean weekly = BattleHistory.isWeekly(player.method_5667());
        // The finally block closes history on every path, including the early returns for
        // signature, weekly and spire, which skip streaks, points and coins.
        try {
        if (info.levelSync() && info.originalLevels() != null) restoreLevels(player, info.originalLevels());
        if (info.isDraft()) DraftHandler.restoreParty(player);
        despawnTempById(player, info.tempTrainerEntityId(), info.tempTrainerId());
        // The signature check comes first, so a weekly signature win gives no weekly message.
        if (info.signature()) return;

        if (weekly) {
            player.method_7353(class_2561.method_43470("§6Weekly victory! Result added to the weekly leaderboard."), false);
            return;
        }

        // Spire wins hand control to SpireHandler instead of giving challenge rewards.
        if (info.isSpire()) {
            SpireHandler.onFloorCleared(player);
            return;
        }

        // ==================== CO-OP VICTORY ====================
        if (info.isCoop() && info.coopPartnerUUID() != null) {
            // Removing the partner's entry here stops the partner's own battle end from settling
            // the same battle again. If the partner is offline, their entry is simply dropped
            // without recovery.
            ChallengeInfo partnerInfo = activeChallenges.remove(info.coopPartnerUUID());
            var server = player.method_5682();
            class_3222 partner = server != null ? server.method_3760().method_14602(info.coopPartnerUUID()) : null;
            // The partner's rewards are based on the host's ChallengeInfo, while levels are
            // restored from the partner's own backup map.
            if (partner != null && partnerInfo != null) {
                BattleFacts partnerFacts = captureFacts(partner);
                int partnerPointsBefore = PointManager.getPoints(partner.method_5667());
                if (partnerInfo.levelSync() && partnerInfo.originalLevels() != null) {
                    restoreLevels(partner, partnerInfo.originalLevels());
                }
                partner.method_7353(class_2561.method_43470("§a§l[Co-op] Victory! You and " + player.method_5477().getString() + " won!"), false);
                CommunityLeague.victory(player.method_5667(), partner.method_5667());
                // Rewards are given before bounties and history, so the partner's point delta
                // includes co-op points.
                giveCoopRewards(partner, info, server);
                applyBounties(partner, partnerFacts, turns, partnerInfo);
                BattleHistory.finish(partner, partnerInfo, "VICTORY", turns,
                        PointManager.getPoints(partner.method_5667()) - partnerPointsBefore);
            }
        }

        // A win counts toward streaks only with level sync on, level 50 or more, random IVs, no
        // legendaries, and not draft or master. For example, level 60 with sync on, random IVs and
        // no legendaries qualifies, while level 40 does not.
        boolean validForStreak = info.levelSync()
                && info.level() >= 50
                && !info.maxIVs()
                && !info.allowLegendaries()
                && !info.isDraft()
                && !info.isMaster();

        // Master wins go to the master event only, with no coins, points or streak change.
        if (info.isMaster()) {
            MasterEventManager.getInstance().onVictory(player);
        } else if (validForStreak && CobbleChallengeConfig.enableStreaks) {
            // The streak is read back after incrementing, so every message, reward and leaderboard
            // update uses the new value.
            StreakManager.incrementStreak(player.method_5667());
            int streak = StreakManager.getStreak(player.method_5667());

            ServerPlayNetworking.send(player, new SyncStreakPayload(streak));

            MasterEventManager.getInstance().checkSpawn(player, streak);

            boolean isNewRecord = LeaderboardManager.updateStreak(info.level(), player.method_5845(), player.method_5477().getString(), streak);

            if (isNewRecord && CobbleChallengeConfig.enableGlobalAnnouncements
                    && CobbleChallengeConfig.announceLeaderboard
                    && CobbleChallengeConfig.leaderboardAnnounceLevels.contains(info.level())) {
                
                String msg = CobbleChallengeConfig.leaderboardAnnounceMessage
                        .replace("{player}", player.method_5477().getString())
                        .replace("{streak}", String.valueOf(streak))
                        .replace("{level}", String.valueOf(info.level()));
                
                ModNetworking.broadcastAnnouncement(msg, true, player.method_5682());
            }

            giveRewards(player, info.level(), streak, false);

            // Points from a co-op host depend on the co-op flag, not the standard one.
            if (info.isCoop() ? CobbleChallengeConfig.enableCoopPoints
                    : CobbleChallengeConfig.enableStandardPoints) {
                int reward = RewardHelper.calculateRewardWithStreak(info.level(), streak);
                PointManager.addPoints(player.method_5667(), reward);
                int totalPoints = PointManager.getPoints(player.method_5667());
                ServerPlayNetworking.send(player, new SyncPointsPayload(totalPoints));
                
                String streakBonusInfo = "";
                // Only the displayed percentage is computed here; the awarded amount comes from
                // calculateRewardWithStreak. For example, streak 12 gives fives = 2 and shows
                // min(max, 2 × per-five percent).
                if (CobbleChallengeConfig.enableStreakPointBonus && streak >= 5) {
                    int fives = streak / 5;
                    int percent = Math.min(CobbleChallengeConfig.streakBonusMaxPercent, fives * CobbleChallengeConfig.streakBonusPercentPerFiveWins);
                    streakBonusInfo = " §7(+" + percent + "% streak bonus)";
                }
                
                player.method_7353(class_2561.method_43470("§a[+] You earned " + reward + " Challenge Points!" + streakBonusInfo + " §7(Total: " + totalPoints + ")").method_27692(class_124.field_1060), false);
            }

            int interval = CobbleChallengeConfig.streakAnnounceInterval;
            // The progress line appears only below the first reward interval: with interval 5,
            // streaks 1 to 4 show it and 5 does not.
            if (streak < interval && streak > 0) {
                player.method_7353(class_2561.method_43470("§b[+] Win Streak increased to " + streak + "! §7(Rewards at " + interval + ")").method_27692(class_124.field_1075), false);
            }

            if (CobbleChallengeConfig.announceStreaks && streak > 0) {
                // Broadcasts are made only on exact multiples of the interval. From the epic
                // threshold upward, the epic message replaces the normal one.
                if (streak % interval == 0) {
                    var server = player.method_5682();
                    if (server != null) {
                        String msg = CobbleChallengeConfig.streakMessage
                                .replace("{player}", player.method_5477().getString())
                                .replace("{streak}", String.valueOf(streak));
                        class_2561 broadcast = class_2561.method_43470("§8[§6MCC§8] §e" + msg).method_27692(class_124.field_1054);
                        if (streak >= CobbleChallengeConfig.epicStreakThreshold) {
                            String epic = CobbleChallengeConfig.streakMessageEpic
                                    .replace("{player}", player.method_5477().getString())
                                    .replace("{streak}", String.valueOf(streak));
                            broadcast = class_2561.method_43470("§8[§6MCC§8] §c§l" + epic);
                        }
                        server.method_3760().method_43514(broadcast, false);
                    }
                }
            }

        } else {
            // Draft wins are rewarded as if the level were 150, for both coins and points.
            int effectiveLevel = info.level();
            if (info.isDraft()) effectiveLevel = 150;

            giveRewards(player, effectiveLevel, 0, info.isDraft());

            // The points switch is chosen by mode: draft first, then co-op, then standard.
            boolean pointsEnabled = info.isDraft() ? CobbleChallengeConfig.enableDraftPoints
                    : info.isCoop() ? CobbleChallengeConfig.enableCoopPoints
                    : CobbleChallengeConfig.enableStandardPoints;
            if (pointsEnabled) {
                int reward = RewardHelper.calculateReward(effectiveLevel);
                PointManager.addPoints(player.method_5667(), reward);
                int totalPoints = PointManager.getPoints(player.method_5667());
                ServerPlayNetworking.send(player, new SyncPointsPayload(totalPoints));
                player.method_7353(class_2561.method_43470("§a[+] You earned " + reward + " Challenge Points! §7(Total: " + totalPoints + ")").method_27692(class_124.field_1060), false);
            }

            if (info.isDraft()) {
                player.method_7353(class_2561.method_30163("§6§l🏆 DRAFT CHAMPION! 🏆 §eYou conquered the Ultimate Challenge!"), false);
                if (CobbleChallengeConfig.enableGlobalAnnouncements
                        && CobbleChallengeConfig.announceDraftVictory) {
                    String msg = CobbleChallengeConfig.draftVictoryMessage
                            .replace("{player}", player.method_5477().getString());
                    ModNetworking.broadcastAnnouncement(msg, true, player.method_5682());
                }
            } else if (!info.levelSync()) {
                // The reasons are checked in the same order as validForStreak, so only the first
                // failing rule is shown. The final else covers a qualifying win when streaks are
                // turned off in config.
                player.method_7353(class_2561.method_43470("[!] Streak invalid: Level Sync MUST be ON.").method_27695(class_124.field_1061, class_124.field_1056), false);
            } else if (info.level() < 50) {
                player.method_7353(class_2561.method_43470("[!] Streak invalid: Level MUST be 50 or higher.").method_27695(class_124.field_1061, class_124.field_1056), false);
            } else if (info.maxIVs()) {
                player.method_7353(class_2561.method_43470("[!] Streak invalid: Max IVs MUST be OFF (Random IVs).").method_27695(class_124.field_1061, class_124.field_1056), false);
            } else if (info.allowLegendaries()) {
                player.method_7353(class_2561.method_43470("[!] Streak invalid: Legendaries MUST be OFF.").method_27695(class_124.field_1061, class_124.field_1056), false);
            } else {
                player.method_7353(class_2561.method_43470("This challenge does not count toward win streaks.").method_27695(class_124.field_1061, class_124.field_1056), false);
            }
        }

        CobbleChallengeMod.LOGGER.info("Player {} won challenge level {}", player.method_5477().getString(), info.level());
        applyBounties(player, facts, turns, info);
        PrestigeManager.updateTitle(player);
        } finally {
            // Runs even if a step above throws, so the history entry and title are always updated.
            // The points delta is measured against the value read before recovery.
            BattleHistory.finish(player, info, "VICTORY", turns,
                    PointManager.getPoints(player.method_5667()) - pointsBefore);
            PrestigeManager.updateTitle(player);
        }
    }

    /**
     * Bounty facts are built from current party members: level, current health and both types.
     * Fainting is OR-ed with BattleHistory's own record.
     */
    private static BattleFacts captureFacts(class_3222 player) {
        try {
            List<BattleFacts.Member> members = new ArrayList<>();
            PlayerPartyStore playerParty = Cobblemon.INSTANCE.getStorage().getParty(player);
            for (int i = 0; i < playerParty.size(); i++) {
                Pokemon p = playerParty.get(i);
                if (p != null) {
                    Set<String> types = new HashSet<>();
                    types.add(p.getPrimaryType().getName());
                    if (p.getSecondaryType() != null) types.add(p.getSecondaryType().getName());
                    members.add(new BattleFacts.Member(p.getLevel(), p.getCurrentHealth(), types));
                }
            }
            var facts = BattleFacts.from(members);
            // The anyFainted value from the party alone is widened with hadFainted, so a fainting
            // recorded by history still counts even if the party data no longer shows it.
            return new BattleFacts(facts.specialistTypes(), facts.highestLevel(),
                    facts.anyFainted() || BattleHistory.hadFainted(player.method_5667()));
        } catch (RuntimeException e) {
            // A read failure returns null rather than throwing, so victory recovery goes on and
            // applyBounties simply skips.
            CobbleChallengeMod.LOGGER.warn("Could not read bounty facts for {}; continuing party recovery", player.method_5667(), e);
            return null;
        }
    }

    private static void applyBounties(class_3222 player, BattleFacts facts, int turns, ChallengeInfo info) {
        if (facts == null) return;
        BountyManager.checkBattleBounties(
                player, turns, facts.anyFainted(), facts.specialistTypes(),
                facts.highestLevel(), info.level(), info.isDraft(), info.isCoop());
    }

    /** Rewards and streak for the partner player in a co-op win. */
    private static void giveCoopRewards(class_3222 partner, ChallengeInfo hostInfo,
                                         MinecraftServer server) {
        // Unlike the host path, this check includes the streak config switches and the co-op
        // streak switch, and has no draft or master check, because co-op entries set neither flag.
        boolean validForStreak = hostInfo.levelSync()
                && hostInfo.level() >= 50
                && !hostInfo.maxIVs()
                && !hostInfo.allowLegendaries()
                && CobbleChallengeConfig.enableStreaks
                && CobbleChallengeConfig.coopStreakCountsForBoth;

        if (validForStreak) {
            StreakManager.incrementStreak(partner.method_5667());
            int streak = StreakManager.getStreak(partner.method_5667());
            ServerPlayNetworking.send(partner, new SyncStreakPayload(streak));
            MasterEventManager.getInstance().checkSpawn(partner, streak);
            LeaderboardManager.updateStreak(hostInfo.level(), partner.method_5845(), partner.method_5477().getString(), streak);

            if (CobbleChallengeConfig.enableCoopPoints) {
                int reward = RewardHelper.calculateRewardWithStreak(hostInfo.level(), streak);
                PointManager.addPoints(partner.method_5667(), reward);
                int totalPoints = PointManager.getPoints(partner.method_5667());
                ServerPlayNetworking.send(partner, new SyncPointsPayload(totalPoints));
                partner.method_7353(class_2561.method_43470("§a[+] Co-op: You earned " + reward + " Challenge Points! §7(Total: " + totalPoints + ")"), false);
            }
        } else {
            if (CobbleChallengeConfig.enableCoopPoints) {
                int reward = RewardHelper.calculateReward(hostInfo.level());
                PointManager.addPoints(partner.method_5667(), reward);
                int totalPoints = PointManager.getPoints(partner.method_5667());
                ServerPlayNetworking.send(partner, new SyncPointsPayload(totalPoints));
                partner.method_7353(class_2561.method_43470("§a[+] Co-op: You earned " + reward + " Challenge Points! §7(Total: " + totalPoints + ")"), false);
            }
        }

        // The streak is read again, after the increment above, and 0 is passed when the win does
        // not count, so no streak rewards are given.
        giveRewards(partner, hostInfo.level(), validForStreak ? StreakManager.getStreak(partner.method_5667()) : 0, false);
        PrestigeManager.updateTitle(partner);
    }

    // ==================== DEFEAT ====================

    public static void handleDefeat(class_3222 player, int turns) {
        // Removal first makes defeat idempotent, just as in handleVictory.
        ChallengeInfo info = activeChallenges.remove(player.method_5667());
        if (info == null) return;
        // Front waves record their own history in finishFront, so the general history call below
        // is skipped for them.
        if (info.frontsWave() != null) { finishFront(player, info, "DEFEAT", turns); return; }
        // Defeats record history before recovery, always with zero points.
        BattleHistory.finish(player, info, "DEFEAT", turns, 0);

        if (info.levelSync() && info.originalLevels() != null) {
            restoreLevels(player, info.originalLevels());
        }
        if (info.isDraft()) DraftHandler.restoreParty(player);
        despawnTempById(player, info.tempTrainerEntityId(), info.tempTrainerId());

        // Spire losses end the run and skip the defeat messages and streak handling.
        if (info.isSpire()) {
            SpireHandler.endRun(player, false);
            return;
        }

        player.method_7353(class_2561.method_30163("§c§l--- DEFEAT! ---"), false);
        player.method_7353(class_2561.method_30163("§7You lost the Level " + info.level() + " challenge. Better luck next time!"), false);
        player.method_7353(class_2561.method_30163("§eTalk to the NPC to try again."), false);

        int currentStreak = StreakManager.getStreak(player.method_5667());
        // Master entries have maxIVs true and so never qualify. A streak is reset only when it is
        // above zero and this battle could have counted.
        boolean qualifiesForStreak = info.levelSync()
                && info.level() >= 50
                && !info.maxIVs()
                && !info.allowLegendaries()
                && !info.isDraft();

        if (currentStreak > 0 && qualifiesForStreak && CobbleChallengeConfig.enableStreaks) {
            StreakManager.resetStreak(player.method_5667());
            ServerPlayNetworking.send(player, new SyncStreakPayload(0));
            if (CobbleChallengeConfig.announceStreaks) {
                var server = player.method_5682();
                if (server != null) {
                    class_2561 broadcast = class_2561.method_43470("§8[§6MCC§8] §c" + player.method_5477().getString() + " lost their streak of " + currentStreak + " wins!");
                    server.method_3760().method_43514(broadcast, false);
                }
            }
        }

        // ==================== CO-OP DEFEAT ====================
        if (info.isCoop() && info.coopPartnerUUID() != null) {
            // The partner's entry is removed so the shared battle settles once. The partner's
            // streak reset is checked against the partner's own entry and sends a sync but no
            // broadcast.
            ChallengeInfo partnerInfo = activeChallenges.remove(info.coopPartnerUUID());
            var server = player.method_5682();
            class_3222 partner = server != null ? server.method_3760().method_14602(info.coopPartnerUUID()) : null;
            if (partner != null && partnerInfo != null) {
                if (partnerInfo.levelSync() && partnerInfo.originalLevels() != null) {
                    restoreLevels(partner, partnerInfo.originalLevels());
                }
                BattleHistory.finish(partner, partnerInfo, "DEFEAT", turns, 0);
                partner.method_7353(class_2561.method_43470("§c§l--- DEFEAT! --- §7Your co-op partner lost the Level " + partnerInfo.level() + " challenge."), false);
                boolean pQualifies = partnerInfo.levelSync() && partnerInfo.level() >= 50 && !partnerInfo.maxIVs() && !partnerInfo.allowLegendaries();
                int pStreak = StreakManager.getStreak(partner.method_5667());
                if (pStreak > 0 && pQualifies && CobbleChallengeConfig.enableStreaks) {
                    StreakManager.resetStreak(partner.method_5667());
                    ServerPlayNetworking.send(partner, new SyncStreakPayload(0));
                }
                despawnTempById(partner, partnerInfo.tempTrainerEntityId(), partnerInfo.tempTrainerId());
            }
        }

        CobbleChallengeMod.LOGGER.info("Player {} lost challenge level {}", player.method_5477().getString(), info.level());
        PrestigeManager.updateTitle(player);
    }

    // ==================== DISCONNECT ====================

    public static void handleDisconnect(class_3222 player) {
        // TwoFronts is notified before any lookup, whatever else the player has tracked.
        TwoFronts.disconnect(player.method_5667());
        ChallengeInfo trackedChallenge = activeChallenges.get(player.method_5667());
        if (trackedChallenge != null) {
            try {
                // The bound battle is preferred, found through the manager's state for the
                // binding's id, and the registry is used only when there is no valid binding. The
                // battle is closed only if matchesResult accepts it.
                var manager = RCTApi.getInstance("cobble_challenge").getBattleManager();
                BattleBinding binding = bindings.get(player.method_5667());
                BattleState bound = binding != null && binding.info() == trackedChallenge
                        ? manager.getState(binding.battle()) : null;
                PokemonBattle battle = bound != null ? bound.getBattle()
                        : BattleRegistry.getBattleByParticipatingPlayer(player);
                if (battle != null && matchesResult(player.method_5667(), battle.getBattleId())) {
                    // The battle is stopped now if it has not ended; queryToEnd is deferred to a
                    // later server task and runs only if the battle still belongs to this mod's
                    // manager.
                    if (!battle.getEnded()) battle.stop();
                    var server = player.method_5682();
                    if (server != null) server.execute(() -> {
                        if (BattleManager.of(battle) == manager) BattleManager.queryToEnd(battle);
                    });
                }
            } catch (RuntimeException e) {
                // Failing to close the battle must not block level, party and streak recovery
                // below.
                CobbleChallengeMod.LOGGER.error("Could not close battle; continuing team recovery", e);
            }
        }
        // Clearing these stops reconcileBattleEnds from settling this battle later as a defeat;
        // disconnect settles it here instead.
        bindings.remove(player.method_5667());
        endedBattles.remove(player.method_5667());

        ChallengeInfo tracked = activeChallenges.get(player.method_5667());
        // A pending draft selection is suspended when no draft battle is running. The party is
        // restored only if suspending fails.
        if ((tracked == null || !tracked.isDraft())
                && DraftHandler.hasPendingDraft(player.method_5667())
                && !DraftHandler.suspendSelection(player)) {
            DraftHandler.restoreParty(player);
        }

        // Spire runs end with the disconnect flag true, independent of the ChallengeInfo handling
        // below.
        if (SpireHandler.hasActiveRun(player.method_5667())) {
            SpireHandler.endRun(player, true);
        }

        // The entry is removed only now, after the battle and draft steps above have read it.
        ChallengeInfo info = activeChallenges.remove(player.method_5667());
        if (info != null) {
            BattleHistory.finish(player, info, "DISCONNECTED", 0, 0);
            // Front waves stop after history; their recovery is left to TwoFronts.
            if (info.frontsWave() != null) return;

            if (info.levelSync() && info.originalLevels() != null) restoreLevels(player, info.originalLevels());
            if (info.isDraft()) DraftHandler.restoreParty(player);
            despawnTempById(player, info.tempTrainerEntityId(), info.tempTrainerId());

            int currentStreak = StreakManager.getStreak(player.method_5667());
            boolean qualifiesForStreak = info.levelSync()
                    && info.level() >= 50
                    && !info.maxIVs()
                    && !info.allowLegendaries()
                    && !info.isDraft();

            // The player's streak is reset under the same rules as a defeat, but no streak sync is
            // sent.
            if (currentStreak > 0 && qualifiesForStreak && CobbleChallengeConfig.enableStreaks) {
                StreakManager.resetStreak(player.method_5667());
                if (CobbleChallengeConfig.announceStreaks) {
                    var server = player.method_5682();
                    if (server != null) {
                        class_2561 broadcast = class_2561.method_43470("§8[§6MCC§8] §c" + player.method_5477().getString() + " disconnected and lost their streak of " + currentStreak + " wins!");
                        server.method_3760().method_43514(broadcast, false);
                    }
                }
            }

            // ==================== CO-OP DISCONNECT ====================
            if (info.isCoop() && info.coopPartnerUUID() != null) {
                // The partner is settled at once with its own history result, and loses a
                // qualifying streak with a sync sent.
                ChallengeInfo partnerInfo = activeChallenges.remove(info.coopPartnerUUID());
                var server = player.method_5682();
                class_3222 partner = server != null ? server.method_3760().method_14602(info.coopPartnerUUID()) : null;
                if (partner != null && partnerInfo != null) {
                    if (partnerInfo.levelSync() && partnerInfo.originalLevels() != null) {
                        restoreLevels(partner, partnerInfo.originalLevels());
                    }
                    BattleHistory.finish(partner, partnerInfo, "PARTNER_DISCONNECTED", 0, 0);
                    partner.method_7353(class_2561.method_43470("§c[Co-op] Your partner disconnected! Battle ended."), false);
                    despawnTempById(partner, partnerInfo.tempTrainerEntityId(), partnerInfo.tempTrainerId());
                    int pStreak = StreakManager.getStreak(partner.method_5667());
                    boolean pQualifies = partnerInfo.levelSync() && partnerInfo.level() >= 50 && !partnerInfo.maxIVs() && !partnerInfo.allowLegendaries();
                    if (pStreak > 0 && pQualifies && CobbleChallengeConfig.enableStreaks) {
                        StreakManager.resetStreak(partner.method_5667());
                        ServerPlayNetworking.send(partner, new SyncStreakPayload(0));
                    }
                }
            }

            CobbleChallengeMod.LOGGER.info("Cleaned up challenge for disconnected player {}", player.method_5477().getString());
        }
    }

    /**
     * Checking has a side effect: if the player's bound battle passes canClean for the current
     * challenge, it is settled as a defeat before the answer is computed.
     */
    public static boolean hasActiveChallenge(class_3222 player) {
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(player);
        BattleBinding binding = bindings.get(player.method_5667());
        if (binding != null && activeChallenges.get(player.method_5667()) == binding.info()
                && BattleClosureRules.canClean(binding.battle(),
                battle == null ? null : battle.getBattleId(), battle != null && battle.getEnded())) {
            bindings.remove(player.method_5667());
            endedBattles.remove(player.method_5667());
            handleDefeat(player, battle == null ? 0 : battle.getTurn());
        }
        // True if a challenge is tracked, a level-sync backup is pending, or the player is in any
        // running battle, even one that is not a challenge.
        return activeChallenges.containsKey(player.method_5667())
                || LevelSyncBackupManager.hasPending(player.method_5667())
                || (battle != null && !battle.getEnded());
    }

    /**
     * Pure map check, with none of the settling side effects of hasActiveChallenge.
     */
    public static boolean hasTrackedChallenge(UUID playerUUID) {
        return activeChallenges.containsKey(playerUUID);
    }

    // ==================== LEVEL SYNC ====================

    private static Map<UUID, Integer> applyLevelSync(class_3222 player, int targetLevel) {
        // Backs up every party member before scaling any of them. It returns the original level of
        // each member or throws IllegalStateException, never a partial result.
        try {
            PlayerPartyStore playerParty = Cobblemon.INSTANCE.getStorage().getParty(player);
            Map<UUID, Integer> originalLevels = new HashMap<>();
            Map<UUID, LevelSnapshot> snapshots = new HashMap<>();
            UUID session = UUID.randomUUID();

            for (int i = 0; i < playerParty.size(); i++) {
                Pokemon pokemon = playerParty.get(i);
                if (pokemon == null) continue;
                // A member still marked from an earlier sync stops the whole sync before anything
                // is recorded or scaled.
                if (LevelSyncBackupManager.marked(pokemon)) throw new IllegalStateException("Unresolved level recovery on a party member");
                originalLevels.put(pokemon.getUuid(), pokemon.getLevel());
                // Experience and the session id are saved only for members whose level will
                // change. A level 50 member synced to 50 keeps null for both.
                boolean changed = pokemon.getLevel() != targetLevel;
                snapshots.put(pokemon.getUuid(), new LevelSnapshot(pokemon.getLevel(),
                        changed ? Integer.valueOf(pokemon.getExperience()) : null, changed ? session : null));
            }
            // The backup is recorded before the second loop, so any member scaled afterwards is
            // already covered.
            LevelSyncBackupManager.record(player.method_5667(), snapshots);

            for (int i = 0; i < playerParty.size(); i++) {
                Pokemon pokemon = playerParty.get(i);
                if (pokemon == null) continue;
                // Each member is scaled with its own snapshot from the first pass.
                LevelSyncBackupManager.scale(pokemon, targetLevel, snapshots.get(pokemon.getUuid()));
            }
            return originalLevels;
        } catch (Exception e) {
            CobbleChallengeMod.LOGGER.error("Failed to apply Level Sync", e);
            // Any failure, including one partway through scaling, first restores from the pending
            // backup, then rethrows as a RuntimeException that the callers' catch blocks expect.
            LevelSyncBackupManager.restoreIfPending(player);
            throw new IllegalStateException("Could not safely apply Level Sync", e);
        }
    }

    private static void restoreLevels(class_3222 player, Map<UUID, Integer> originalLevels) {
        // The result comes from LevelSyncBackupManager's active backup. A failed restore keeps the
        // backup and tells the player.
        boolean restored = LevelSyncBackupManager.restoreActive(player);
        player.method_7353(class_2561.method_43470(restored
                ? "§dYour Pokémon levels have been restored."
                : "§cLevel recovery is incomplete. Your backup is preserved; contact an administrator."), false);
    }

    // ==================== CLEANUP ====================

    private static void cleanupChallenge(class_3222 player) {
        // History is cancelled, not finished, so a failed start leaves no result behind.
        BattleHistory.cancel(player.method_5667());
        ChallengeInfo info = activeChallenges.remove(player.method_5667());
        if (info != null) {
            // Without a recorded sync, a pending backup is still restored, which covers a sync
            // applied before the ChallengeInfo was stored.
            if (info.levelSync() && info.originalLevels() != null) {
                restoreLevels(player, info.originalLevels());
            } else LevelSyncBackupManager.restoreIfPending(player);
            if (info.isDraft()) DraftHandler.restoreParty(player);
            despawnTempById(player, info.tempTrainerEntityId(), info.tempTrainerId());
        } else LevelSyncBackupManager.restoreIfPending(player);
    }

    /** Despawn the temp static trainer: discard the deployed entity AND unregister from RCT. */
    private static void despawnTempById(class_3222 player, int entityId, String trainerId) {
        // Entity id -1 means no spawned entity; an id that no longer resolves in the player's
        // world is skipped quietly.
        if (entityId != -1) {
            class_1297 e = player.method_51469().method_8469(entityId);
            if (e != null) {
                e.method_31472();
                CobbleChallengeMod.LOGGER.info("Despawned temp trainer entity");
            }
        }
        // An empty trainer id, as in co-op and front entries, skips the registry step.
        if (!trainerId.isEmpty()) {
            try {
                RCTApi.getInstance("cobble_challenge").getTrainerRegistry().unregisterById(trainerId);
            } catch (Exception ignored) {
                // Trainer may already be unregistered
            }
        }
    }

    // ==================== REWARDS ====================

    public static int calculateReward(int level) {
        // Delegates to RewardHelper and keeps no state here.
        return RewardHelper.calculateReward(level);
    }

    private static void giveRewards(class_3222 player, int level, int streak, boolean isDraft) {
        // The coin count equals the level passed in: a level 60 win gives 60 coins, and a draft
        // win at effective level 150 gives 150 when coins apply.
        int reward = level;
        player.method_7353(class_2561.method_30163("§6§l*** VICTORY! ***"), false);

        if (RewardHelper.shouldGiveBattleCoins(isDraft)) {
            // The reward is logged to history before the items are given.
            BattleHistory.reward(player.method_5667(), reward + " Relic Coins");
            class_2960 relicCoinId = class_2960.method_60655("cobblemon", "relic_coin");
            class_1799 relicCoins = new class_1799(class_7923.field_41178.method_10223(relicCoinId), reward);
            // Coins that do not fit in the inventory are dropped at the player instead, with a
            // different message.
            if (player.method_31548().method_7394(relicCoins)) {
                player.method_7353(class_2561.method_30163("§eYou received " + reward + " Relic Coins!"), false);
            } else {
                player.method_7328(relicCoins, true);
                player.method_7353(class_2561.method_30163("§e" + reward + " Relic Coins dropped on ground."), false);
            }
        }
        // Streak rewards are given only for a positive streak, so callers pass 0 to skip them.
        if (streak > 0) {
            RewardHelper.giveStreakRewards(player, streak);
        }
    }

    // ==================== RECORDS ====================

    public record ChallengeInfo(
            int level,
            int tempTrainerEntityId,
            String tempTrainerId,
            boolean levelSync,
            Map<UUID, Integer> originalLevels,
            boolean maxIVs,
            boolean allowLegendaries,
            boolean isDraft,
            boolean isMaster,
            boolean isCoop,
            UUID coopPartnerUUID, // null if not a coop battle
            boolean isSpire,      // true if this is a Pokemon Spire encounter
            UUID frontsWave,      // null for every other mode
            boolean signature
    ) {
        /**
         * Convenience constructors fill the trailing fields with defaults: this one sets signature
         * to false, and each shorter one in turn passes null front wave, no spire, no co-op and no
         * partner, and where left out, false for draft and master.
         */
        public ChallengeInfo(int level, int tempTrainerEntityId, String tempTrainerId, boolean levelSync, Map<UUID, Integer> originalLevels, boolean maxIVs, boolean allowLegendaries, boolean isDraft, boolean isMaster, boolean isCoop, UUID coopPartnerUUID, boolean isSpire, UUID frontsWave) {
            this(level, tempTrainerEntityId, tempTrainerId, levelSync, originalLevels, maxIVs, allowLegendaries, isDraft, isMaster, isCoop, coopPartnerUUID, isSpire, frontsWave, false);
        }
        public ChallengeInfo(int level, int tempTrainerEntityId, String tempTrainerId, boolean levelSync, Map<UUID, Integer> originalLevels, boolean maxIVs, boolean allowLegendaries, boolean isDraft, boolean isMaster, boolean isCoop, UUID coopPartnerUUID, boolean isSpire) {
            this(level, tempTrainerEntityId, tempTrainerId, levelSync, originalLevels, maxIVs, allowLegendaries, isDraft, isMaster, isCoop, coopPartnerUUID, isSpire, null);
        }
        /**
         * Used for plain challenges: draft, master, co-op and spire are all false.
         */
        public ChallengeInfo(int level, int tempTrainerEntityId, String tempTrainerId, boolean levelSync, Map<UUID, Integer> originalLevels, boolean maxIVs, boolean allowLegendaries) {
            this(level, tempTrainerEntityId, tempTrainerId, levelSync, originalLevels, maxIVs, allowLegendaries, false, false, false, null, false);
        }
        /**
         * Adds only the draft flag; master and co-op stay false.
         */
        public ChallengeInfo(int level, int tempTrainerEntityId, String tempTrainerId, boolean levelSync, Map<UUID, Integer> originalLevels, boolean maxIVs, boolean allowLegendaries, boolean isDraft) {
            this(level, tempTrainerEntityId, tempTrainerId, levelSync, originalLevels, maxIVs, allowLegendaries, isDraft, false, false, null, false);
        }
        /**
         * Used by the master (isMaster true) and draft (isDraft true) starts.
         */
        public ChallengeInfo(int level, int tempTrainerEntityId, String tempTrainerId, boolean levelSync, Map<UUID, Integer> originalLevels, boolean maxIVs, boolean allowLegendaries, boolean isDraft, boolean isMaster) {
            this(level, tempTrainerEntityId, tempTrainerId, levelSync, originalLevels, maxIVs, allowLegendaries, isDraft, isMaster, false, null, false);
        }
    }

    /**
     * Pairs a battle id with the exact ChallengeInfo it was bound to; checks compare the info by
     * identity.
     */
    private record BattleBinding(UUID battle, ChallengeInfo info) {}
}
