/*
 * Connects the challenge mod to the server at startup. It loads saved data and config, registers
 * content and networking, then hooks Cobblemon and Fabric events so that battles, joins, logouts,
 * ticks and evolutions reach the challenge managers. A battle is observed when it starts, settled
 * per player on victory once the battle id matches, and reconciled each tick. Data is saved on two
 * tick intervals and again on server stop, after each online player's battle state has been
 * handled.
 */
package com.example.cobblechallenge;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.platform.events.PlatformEvents;
import com.example.cobblechallenge.command.ModCommands;
import com.example.cobblechallenge.logic.BattleHandler;
import com.example.cobblechallenge.logic.BattleHistory;
import com.example.cobblechallenge.logic.BountyManager;
import com.example.cobblechallenge.logic.BountyType;
import com.example.cobblechallenge.logic.CoopInviteManager;
import com.example.cobblechallenge.logic.DatapackTeams;
import com.example.cobblechallenge.logic.DraftHandler;
import com.example.cobblechallenge.logic.FeatureService;
import com.example.cobblechallenge.logic.FieldGuide;
import com.example.cobblechallenge.logic.LeaderboardManager;
import com.example.cobblechallenge.logic.LevelSyncBackupManager;
import com.example.cobblechallenge.logic.MasterEventManager;
import com.example.cobblechallenge.logic.PartyRecovery;
import com.example.cobblechallenge.logic.PrestigeManager;
import com.example.cobblechallenge.logic.ProgressionManager;
import com.example.cobblechallenge.logic.SpireLeaderboard;
import com.example.cobblechallenge.logic.WeeklyChallenge;
import com.example.cobblechallenge.network.ModNetworking;
import com.example.cobblechallenge.network.SyncPointsPayload;
import com.example.cobblechallenge.network.SyncStreakPayload;
import com.example.cobblechallenge.registry.ModEntities;
import com.example.cobblechallenge.registry.ModSounds;
import com.example.cobblechallenge.showcase.LeagueShowcase;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.example.cobblechallenge.util.DeferredJsonWriter;
import com.example.cobblechallenge.util.DialogueManager;
import com.example.cobblechallenge.util.PointManager;
import com.example.cobblechallenge.util.StreakManager;
import com.example.cobblechallenge.util.TeamGenerator;

import java.util.List;
import java.util.UUID;

import kotlin.Unit;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CobbleChallengeMod implements ModInitializer {
    public static final String MOD_ID = "cobble_challenge";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("Initializing Cobblemon Challenge Mod");

        // 1. Data & Config
        CobbleChallengeConfig.load();
        // All loads run before any listener is registered, so no handler below can fire before
        // this data is in memory.
        StreakManager.load();
        PointManager.load();
        LeaderboardManager.init();
        SpireLeaderboard.init();
        BountyManager.init();
        PrestigeManager.init();
        LevelSyncBackupManager.load();
        DraftHandler.load();

        // Drop stale caches on server start and refresh them after a
        // successful datapack reload.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            TeamGenerator.invalidateSpeciesCache();
            DatapackTeams.clear();
        });
        // Reloads datapack teams from the server's resources once startup finishes, after the
        // SERVER_STARTING hook cleared them.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> DatapackTeams.reload(server.method_34864()));
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resources, success) -> {
            // After a failed reload the caches and team list stay as they were, and nothing is
            // sent to clients.
            if (success) {
                TeamGenerator.invalidateSpeciesCache();
                DatapackTeams.reload(resources);
                // Push the refreshed trainer list to every online player.
                server.method_3760().method_14571().forEach(ModNetworking::syncTrainers);
            }
        });

        // 2. Registry & Networking
        ModSounds.register();
        LeagueShowcase.register();
        ModEntities.registerEntities();
        ModNetworking.registerNetworking();
        ModCommands.registerCommands();

        // 3. Event Listeners (Cobblemon)
        
        // Track fainted Pokémon per player
        CobblemonEvents.BATTLE_FAINTED.subscribe(Priority.NORMAL, event -> {
            // An actor can hold several player UUIDs, so each one is marked; an actor with none
            // marks nobody.
            for (UUID uuid : event.getKilled().getActor().getPlayerUUIDs()) BattleHistory.markFainted(uuid);
            return Unit.INSTANCE;
        });
        
        // Observe every battle once it has started.
        CobblemonEvents.BATTLE_STARTED_POST.subscribe(Priority.NORMAL, event -> {
            BattleHandler.observeBattle(event.getBattle());
            return Unit.INSTANCE;
        });

        // Battle Victory/Defeat for players whose tracked battle matches the result.
        CobblemonEvents.BATTLE_VICTORY.subscribe(Priority.NORMAL, event -> {
            try {
                List<class_3222> players = event.getBattle().getPlayers();
                // With no player in the battle there is no entity to get the server from, so the
                // event is ignored.
                if (players.isEmpty()) return Unit.INSTANCE;
                MinecraftServer server = players.get(0).method_5682();
                if (server == null) return Unit.INSTANCE;

                // Offline players come back null from the player list and are skipped, and
                // matchesResult keeps a player from being credited when this battle id is not the
                // one tracked for them.
                for (BattleActor winner : event.getWinners()) {
                    for (UUID playerId : winner.getPlayerUUIDs()) {
                        class_3222 p = server.method_3760().method_14602(playerId);
                        if (p != null && BattleHandler.matchesResult(playerId, event.getBattle().getBattleId())) BattleHandler.handleVictory(p, event.getBattle().getTurn());
                    }
                }
                for (BattleActor loser : event.getLosers()) {
                    for (UUID playerId : loser.getPlayerUUIDs()) {
                        class_3222 p = server.method_3760().method_14602(playerId);
                        if (p != null && BattleHandler.matchesResult(playerId, event.getBattle().getBattleId())) BattleHandler.handleDefeat(p, event.getBattle().getTurn());
                    }
                }
            } catch (Exception e) {
                // The exception is logged and swallowed so it does not propagate out of the
                // Cobblemon event handler.
                LOGGER.error("Error handling battle victory/defeat", e);
            }
            return Unit.INSTANCE;
        });

        // 4. Lifecycle Events
        
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // Party recovery runs before the streak and point totals are sent. Event, title,
            // bounty, shop and field-guide hooks follow for the joining player.
            class_3222 player = handler.method_32311();
            PartyRecovery.onJoin(player);
            // Synchronize data on join
            ServerPlayNetworking.send(player, new SyncStreakPayload(StreakManager.getStreak(player.method_5667())));
            
            ServerPlayNetworking.send(player, new SyncPointsPayload(PointManager.getPoints(player.method_5667())));
            
            MasterEventManager.getInstance().onPlayerJoin(player);
            PrestigeManager.updateTitle(player);
            BountyManager.onPlayerJoin(player);
            ModNetworking.syncShop(player);
            FieldGuide.discover(player, false);
        });

        // The nested finally runs FeatureService.disconnect even when handleDisconnect throws. Any
        // RuntimeException is logged and swallowed so the logout still returns normally. If
        // CoopInviteManager throws first, neither later step runs.
        PlatformEvents.SERVER_PLAYER_LOGOUT.subscribe(Priority.HIGHEST, event -> {
            class_3222 player = event.getPlayer();
            try {
                CoopInviteManager.onPlayerDisconnect(player.method_5667());
                try {
                    BattleHandler.handleDisconnect(player);
                } finally {
                    FeatureService.disconnect(player.method_5667());
                }
            } catch (RuntimeException error) {
                LOGGER.error("Challenge cleanup failed for {}; continuing Cobblemon logout",
                        player.method_5667(), error);
            }
            return Unit.INSTANCE;
        });

        // Standard safety: Save data on server stop
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            LOGGER.info("Server stopping: performing final save of Challenge data...");
            // A copy of the player list is iterated. Each player gets their own try, so one
            // failure is logged and the rest are still handled, and FeatureService.disconnect runs
            // in finally for every player.
            for (class_3222 player : List.copyOf(server.method_3760().method_14571())) {
                try {
                    BattleHandler.handleDisconnect(player);
                } catch (RuntimeException error) {
                    LOGGER.error("Recovery interrupted for {}; continuing shutdown with remaining players",
                            player.method_5667(), error);
                } finally {
                    FeatureService.disconnect(player.method_5667());
                }
            }
            // Saves come only after each player's battle state is handled and the master event is
            // stopped, so those outcomes are written. DeferredJsonWriter.flush runs after all save
            // calls.
            MasterEventManager.getInstance().stopEvent(server);
            StreakManager.save();
            PointManager.save();
            LeaderboardManager.save();
            BountyManager.save();
            SpireLeaderboard.save();
            PrestigeManager.save();
            LevelSyncBackupManager.save();
            DraftHandler.saveDiskBackup();
            BattleHistory.save();
            WeeklyChallenge.save();
            ProgressionManager.save();
            DeferredJsonWriter.flush();
            LOGGER.info("Challenge data saved successfully.");
        });

        // Ticks
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Settle battles whose results are ready.
            BattleHandler.reconcileBattleEnds(server);
            MasterEventManager.getInstance().tick(server);
            DialogueManager.tick();
            CoopInviteManager.tick();
            
            // Auto-save every 10 seconds (200 ticks) to limit data loss
            autoSaveTickCounter++;
            // The counter rises once per server tick, and at 20 ticks per second 200 ticks is 10
            // seconds. Because 6000 is a multiple of 200, both blocks run on tick 6000, so points,
            // streaks and bounties are saved twice on that tick.
            if (autoSaveTickCounter % 200 == 0) {
                PointManager.save();
                StreakManager.save();
                BattleHistory.save();
                WeeklyChallenge.save();
                ProgressionManager.save();
                BountyManager.save();
            }

            // Full save and retry of any failed disk saves every 5 minutes
            if (autoSaveTickCounter % 6000 == 0) {
                StreakManager.save();
                PointManager.save();
                LeaderboardManager.save();
                BountyManager.save();
                SpireLeaderboard.save();
                PrestigeManager.save();
                LevelSyncBackupManager.retryFailedSave();
                DraftHandler.retryFailedSave();
            }
        });

        // Evolution Bounty
        CobblemonEvents.EVOLUTION_COMPLETE.subscribe(Priority.NORMAL, event -> {
            // When no owning player is returned, no progress is added; otherwise each evolution
            // adds 1 to THE_EVOLVED with an empty string argument.
            class_3222 owner = event.getPokemon().getOwnerPlayer();
            if (owner != null) {
                BountyManager.addProgress(owner, BountyType.THE_EVOLVED, 1, "");
            }
            return Unit.INSTANCE;
        });

        LOGGER.info("Cobblemon Challenge Mod initialized successfully!");
    }

    /**
     * Static and never reset in this class, so it keeps counting across server starts within one
     * process; a long will not overflow at 20 increments per second.
     */
    private static long autoSaveTickCounter = 0;
}
