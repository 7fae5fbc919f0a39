/*
 * Wires up the client side of the mod once at start-up by registering entity renderers, tick
 * hooks, an entity-click handler and a receiver for each server payload, and then leaves all
 * further work to those callbacks. Each receiver moves onto the game thread with execute before it
 * touches screens or static state. Journal and feature replies first go through
 * FeatureClientRequests.unpack, which drops a reply tagged for a read that is stale, already
 * answered, or whose asking screen is no longer open. Server-pushed values are kept in static
 * fields here and on the screen classes, and the disconnect handler resets them so one session's
 * data does not carry into the next.
 */
package com.example.cobblechallenge.client;

import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.example.cobblechallenge.client.gui.BattleRecapScreen;
import com.example.cobblechallenge.client.gui.ChallengeScreen;
import com.example.cobblechallenge.client.gui.ChallengeShopScreen;
import com.example.cobblechallenge.client.gui.DraftScreen;
import com.example.cobblechallenge.client.gui.FeatureScreen;
import com.example.cobblechallenge.client.gui.FrontsBriefingScreen;
import com.example.cobblechallenge.client.gui.HistoryJournalScreen;
import com.example.cobblechallenge.client.gui.PassportScreen;
import com.example.cobblechallenge.client.gui.ShowcaseScreen;
import com.example.cobblechallenge.client.gui.WeeklyBriefingScreen;
import com.example.cobblechallenge.client.renderer.ChallengeNpcRenderer;
import com.example.cobblechallenge.client.renderer.DraftNpcRenderer;
import com.example.cobblechallenge.client.renderer.ShowcaseRenderer;
import com.example.cobblechallenge.client.renderer.SpireNpcRenderer;
import com.example.cobblechallenge.client.sound.ShopMusicManager;
import com.example.cobblechallenge.command.ModCommands;
import com.example.cobblechallenge.entity.ChallengeNpcEntity;
import com.example.cobblechallenge.logic.DraftAdvice;
import com.example.cobblechallenge.network.CoopInvitePayload;
import com.example.cobblechallenge.network.GachaResultPayload;
import com.example.cobblechallenge.network.GlobalAnnouncementPayload;
import com.example.cobblechallenge.network.JournalPayload;
import com.example.cobblechallenge.network.OpenBountiesPayload;
import com.example.cobblechallenge.network.OpenShopPayload;
import com.example.cobblechallenge.network.OpenTitleScreenPayload;
import com.example.cobblechallenge.network.SpireStatusPayload;
import com.example.cobblechallenge.network.StartDraftPayload;
import com.example.cobblechallenge.network.SyncBountiesPayload;
import com.example.cobblechallenge.network.SyncPointsPayload;
import com.example.cobblechallenge.network.SyncShopPayload;
import com.example.cobblechallenge.network.SyncStreakPayload;
import com.example.cobblechallenge.registry.ModEntities;
import com.example.cobblechallenge.showcase.LeagueShowcase;
import com.example.cobblechallenge.showcase.ShowcaseCard;

import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1109;
import net.minecraft.class_1269;
import net.minecraft.class_3417;
import net.minecraft.class_5616;

public class CobbleChallengeClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Registers ShowcaseRenderer as the renderer factory for the LeagueShowcase entity type.
        class_5616.method_32144(LeagueShowcase.ENTITY, ShowcaseRenderer::new);
        // --- NETWORK RECEIVERS ---
        ClientPlayNetworking.registerGlobalReceiver(JournalPayload.ID, (payload, context) -> {
            // Unpack, parse and open the view on the game thread, the only place a
            // screen may be opened or touched.
            context.client().execute(() -> {
                // Untagged bodies come back unchanged. A tagged body comes back with its token
                // stripped only if it matches the single pending read and the screen that began
                // that read is still the open one. For example, if a history read is started from
                // screen A and the player then opens screen B, the reply gets null here and is
                // dropped. The pending token is cleared on the first match, so a duplicate of the
                // same reply also gets null.
                String json = FeatureClientRequests.unpack(payload.json());
                if (json == null) return; // stale reply
                // Rebuilds the payload around the stripped json, so the code below never sees the
                // read token.
                JournalPayload local = new JournalPayload(payload.kind(), json);
                com.google.gson.Gson gson = JournalPayload.JSON;
                // Any RuntimeException thrown while parsing or building a screen lands in the
                // catch below. A kind that matches no case falls through the switch and does
                // nothing.
                try {
                    switch (local.kind()) {
                        // Unlike the in-place updates below, these cases replace whatever screen
                        // is open.
                        case "showcase" -> context.client().method_1507(new ShowcaseScreen(
                            gson.fromJson(local.json(), ShowcaseCard.class)));
                        case "signature_ready" -> {
                            // Only a still-open Challenge screen takes it, so closing the
                            // screen before the reply lands drops the offer.
                            if (context.client().field_1755 instanceof ChallengeScreen cs) {
                                JournalPayload.Signature signature = gson.fromJson(
                                    local.json(), JournalPayload.Signature.class);
                                cs.offerSignature(signature.entity(), signature.level(), signature.hint());
                            }
                        }
                        // Advice is dropped if the draft screen has already been closed.
                        case "draft_advice" -> {
                            if (context.client().field_1755 instanceof DraftScreen ds) {
                                ds.advice(gson.fromJson(local.json(), DraftAdvice.View.class));
                            }
                        }
                        case "history_turn" -> {
                            // Only lands while the history journal is still open.
                            if (context.client().field_1755 instanceof HistoryJournalScreen hs) {
                                hs.receivePage(gson.fromJson(local.json(), JournalPayload.History.class));
                            }
                        }
                        // Asks the open history journal to try again after a cooldown; the reply
                        // carries no data to parse.
                        case "history_busy" -> {
                            if (context.client().field_1755 instanceof HistoryJournalScreen hs) {
                                hs.retryAfterCooldown();
                            }
                        }
                        case "history" -> context.client().method_1507(new HistoryJournalScreen(
                            gson.fromJson(local.json(), JournalPayload.History.class)));
                        case "fronts" -> context.client().method_1507(new FrontsBriefingScreen(
                            gson.fromJson(local.json(), JournalPayload.Fronts.class)));
                    }
                } catch (RuntimeException badData) {
                    // A payload from a mismatched server (or a malformed one) should
                    // land as an honest message on the feature screen.
                    context.client().method_1507(new FeatureScreen(new com.example.cobblechallenge.network.FeatureViewPayload(
                        "error",
                        "Could not read the journal. Check the client and server mod versions.",
                        "", "")));
                }
            });
        });

        // Replaces the whole class-to-level map with the server's list. The entity-click handler
        // reads it as a fallback after the built-in table.
        ClientPlayNetworking.registerGlobalReceiver(com.example.cobblechallenge.network.TrainerListPayload.ID, (payload, context) -> {
            context.client().execute(() -> remoteTrainers = payload.trainers());
        });

        // Reset all cross-session client state when leaving a server so stale data
        // from a previous session cannot leak into the next one.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents.DISCONNECT
            .register((handler, client) -> {
                // Each of these lines sets a value that a later session's screens or receivers
                // would otherwise read as current.
                ClientShopState.reset();
                remoteTrainers = Map.of();
                ChallengeScreen.currentClientPoints = 0;
                ChallengeScreen.currentClientStreak = 0;
                ChallengeShopScreen.lastGachaReward = null;
                ChallengeShopScreen.lastGachaTick = 0;
                com.example.cobblechallenge.client.gui.BountyScreen.latestBounties = List.of();
                AnnouncementOverlay.clear();
                BattleRecapQueue.clear();
                ShopMusicManager.stopMusic();
            });

        ClientPlayNetworking.registerGlobalReceiver(com.example.cobblechallenge.network.FeatureViewPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                String body = FeatureClientRequests.unpack(payload.body());
                if (body == null) return; // stale reply
                // Carries the stripped body together with the untouched kind, key and value.
                var local = new com.example.cobblechallenge.network.FeatureViewPayload(
                    payload.kind(), body, payload.key(), payload.value());
                if (local.kind().equals("battle_started")) {
                    // A battle started: close any open feature menu.
                    if (context.client().field_1755 instanceof FeatureScreen
                        || context.client().field_1755 instanceof WeeklyBriefingScreen
                        || context.client().field_1755 instanceof FrontsBriefingScreen) {
                        context.client().method_1507(null);
                    }
                } else if (local.kind().equals("weekly")) {
                    // The false flag opens the briefing in its loaded state, unlike the loading
                    // view that FeatureClientRequests.send opens with true. The current screen is
                    // handed over as the briefing's parent.
                    context.client().method_1507(
                        new WeeklyBriefingScreen(local, false, context.client().field_1755));
                } else if (local.kind().equals("recap_auto")) {
                    // Queued rather than opened immediately.
                    BattleRecapQueue.offer(local);
                } else if (local.kind().equals("rival_hint")) {
                    // Attached to whichever Challenge screen is still open; a closed
                    // screen drops the read.
                    if (context.client().field_1755 instanceof ChallengeScreen cs) {
                        try {
                            // Both numbers arrive as strings in key and value; for example, key
                            // "3" and value "12" become setRivalHint(3, 12, body).
                            cs.setRivalHint(Integer.parseInt(local.key()),
                                Integer.parseInt(local.value()), local.body());
                        } catch (NumberFormatException mangled) {
                            // Malformed numbers just leave the menu as it was.
                        }
                    }
                } else if (local.kind().equals("passport")) {
                    try {
                        context.client().method_1507(new PassportScreen(local.body()));
                    } catch (RuntimeException badPassport) {
                        context.client().method_1507(new FeatureScreen(
                            new com.example.cobblechallenge.network.FeatureViewPayload(
                                "error", "Could not read this passport. Update both client and server.",
                                "", "")));
                    }
                } else if (local.kind().equals("recap")) {
                    // A requested recap always shows, discarding anything queued.
                    BattleRecapQueue.clear();
                    // The recap is opened directly from its raw body, unlike the queued recap_auto
                    // path.
                    context.client().method_1507(BattleRecapScreen.create(local.body()));
                } else {
                    // Every other kind, including "error", falls back to the generic feature
                    // screen built from the whole payload.
                    context.client().method_1507(new FeatureScreen(local));
                }
            });
        });

        // --- NPC RENDERER ---
        EntityRendererRegistry.register(ModEntities.CHALLENGE_NPC, ctx -> new ChallengeNpcRenderer(ctx));
        // Each NPC entity type gets its own renderer factory, which receives the registry's
        // context.
        EntityRendererRegistry.register(ModEntities.DRAFT_NPC, ctx -> new DraftNpcRenderer(ctx));
        EntityRendererRegistry.register(ModEntities.SPIRE_NPC, ctx -> new SpireNpcRenderer(ctx));

        // The overlay is registered once here, and is then advanced on every end-of-tick below
        // along with the recap queue.
        AnnouncementOverlay.register();
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            AnnouncementOverlay.clientTick();
        });
        ClientTickEvents.END_CLIENT_TICK.register(BattleRecapQueue::tick);

        // --- INTERACTION MENUS ---
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // Only the client-side world is handled, so the callback lets every other interaction
            // pass through with field_5811 unchanged.
            if (!world.field_9236) return class_1269.field_5811;

            // Temporary and master challenge NPCs pass through without a menu; any other challenge
            // NPC opens the Challenge screen at its fixed level and ends the interaction with
            // field_5812.
            if (entity instanceof ChallengeNpcEntity npc) {
                if (npc.isTemporary()) return class_1269.field_5811;
                if (npc.isMaster()) return class_1269.field_5811;
                ClientInteractions.openChallengeScreen(entity, npc.getFixedLevel());
                return class_1269.field_5812;
            }

            // Other NPCs open the Challenge screen only when their class id maps to a level.
            if (entity instanceof NPCEntity cobbleNpc) {
                if (cobbleNpc.getNpc() != null) {
                    String classId =
                            com.example.cobblechallenge.util.ChallengeNpcRules.classId(cobbleNpc);

                    // The built-in table is checked first and the server-sent map second, with -1
                    // as the default. An id in neither table gives -1, so the click passes
                    // through. Level 0 still opens the screen because the test is >= 0.
                    int level = ModCommands.NPC_CLASS_TO_LEVEL.getOrDefault(classId,
                        remoteTrainers.getOrDefault(classId, -1));
                    if (level >= 0) {
                        ClientInteractions.openChallengeScreen(entity, level);
                        return class_1269.field_5812;
                    }
                }
            }
            return class_1269.field_5811;
        });

        // --- PACKET RECEIVERS ---
        ClientPlayNetworking.registerGlobalReceiver(SyncStreakPayload.ID, (payload, ctx) ->
            ctx.client().execute(() -> ChallengeScreen.currentClientStreak = payload.streak()));

        // The points value is always stored for later screens, and it is pushed into the shop only
        // while the shop is the open screen.
        ClientPlayNetworking.registerGlobalReceiver(SyncPointsPayload.ID, (payload, ctx) ->
            ctx.client().execute(() -> {
                ChallengeScreen.currentClientPoints = payload.points();
                if (ctx.client().field_1755 instanceof ChallengeShopScreen shop) shop.updatePoints(payload.points());
            }));

        // Opens a fresh shop with both constructor arguments null, even if a shop is already
        // showing.
        ClientPlayNetworking.registerGlobalReceiver(OpenShopPayload.ID, (payload, ctx) ->
            ctx.client().execute(() -> ctx.client().method_1507(new ChallengeShopScreen(null, null))));

        // Leaderboard data only applies if the leaderboard screen is currently open.
        ClientPlayNetworking.registerGlobalReceiver(
                com.example.cobblechallenge.network.SyncLeaderboardPayload.ID, (payload, ctx) ->
                        ctx.client().execute(() -> {
                            // With any other screen open, the data is simply discarded.
                            if (ctx.client().field_1755 instanceof
                                    com.example.cobblechallenge.client.gui.LeaderboardScreen lb)
                                lb.updateData(payload.level(), payload.entries(), payload.playerRank());
                        }));

        // Gacha result from the server: remembered for the shop screen to show.
        ClientPlayNetworking.registerGlobalReceiver(GachaResultPayload.ID, (payload, ctx) ->
            ctx.client().execute(() -> {
                // A new reward also resets lastGachaTick to 0, the same value the disconnect
                // handler sets.
                ChallengeShopScreen.lastGachaReward = payload.reward();
                ChallengeShopScreen.lastGachaTick = 0;
            }));

        // Global announcement: shown as a text overlay and accompanied by a sound.
        ClientPlayNetworking.registerGlobalReceiver(GlobalAnnouncementPayload.ID, (payload, ctx) ->
            ctx.client().execute(() -> {
                // The message, gold flag and duration go to the overlay, and a fixed sound then
                // plays at pitch 1.0.
                AnnouncementOverlay.show(payload.message(), payload.isGold(), payload.durationTicks());
                ctx.client().method_1483().method_4873(class_1109.method_4758(
                    class_3417.field_15195, 1.0f));
            }));

        // --- OPEN/UPDATE DRAFT SCREEN ---
        ClientPlayNetworking.registerGlobalReceiver(StartDraftPayload.ID, (payload, ctx) -> {
            // A DraftScreen that is already open keeps its state and only takes the new options;
            // otherwise a new screen is built from the payload.
            ctx.client().execute(() -> {
                // If the player already has the draft screen open, update it in-place
                // instead of resetting everything.
                if (ctx.client().field_1755 instanceof DraftScreen ds) {
                    ds.updateOptions(payload);
                } else {
                    ctx.client().method_1507(new DraftScreen(payload));
                }
            });
        });

        // --- OPEN CO-OP INVITE ---
        ClientPlayNetworking.registerGlobalReceiver(CoopInvitePayload.ID, (payload, ctx) ->
            ctx.client().execute(() -> ctx.client().method_1507(
                new com.example.cobblechallenge.client.gui.CoopInviteScreen(payload.hostName(), payload.level()))));

        // --- OPEN TITLE SCREEN ---
        ClientPlayNetworking.registerGlobalReceiver(OpenTitleScreenPayload.ID, (payload, ctx) ->
            ctx.client().execute(() -> ctx.client().method_1507(
                new com.example.cobblechallenge.client.gui.TitleScreen(
                    payload.currentPreferred(), payload.unlockedTitles()))));

        // --- SYNC BOUNTIES (refresh screen in real time) ---
        ClientPlayNetworking.registerGlobalReceiver(SyncBountiesPayload.ID, (payload, ctx) ->
            ctx.client().execute(() -> {
                // The list is stored even when no bounty screen is open, and only an open one is
                // refreshed.
                com.example.cobblechallenge.client.gui.BountyScreen.latestBounties = payload.bounties();
                // Refresh only if the bounty screen is the active one.
                if (ctx.client().field_1755 instanceof
                        com.example.cobblechallenge.client.gui.BountyScreen bs)
                    bs.refresh();
            }));

        // --- Bounty board ---
        ClientPlayNetworking.registerGlobalReceiver(OpenBountiesPayload.ID, (payload, ctx) ->
            ctx.client().execute(() -> ctx.client().method_1507(
                new com.example.cobblechallenge.client.gui.BountyScreen(null))));

        // --- SPIRE STATUS ---
        ClientPlayNetworking.registerGlobalReceiver(SpireStatusPayload.ID, (payload, ctx) ->
            ctx.client().execute(() -> ctx.client().method_1507(
                com.example.cobblechallenge.client.gui.SpireScreen.open(payload.hasActiveRun(),
                    payload.currentFloor(), payload.bestFloor(), payload.npcEntityId(),
                    payload.perkPending()))));

        // --- SHOP CATALOG ---
        // Apply the catalog pushed by the server and refresh an open shop.
        ClientPlayNetworking.registerGlobalReceiver(SyncShopPayload.ID, (payload, ctx) ->
            ctx.client().execute(() -> {
                // The catalog state is applied before the refresh, so an open shop redraws from
                // the new data.
                ClientShopState.apply(payload);
                if (ctx.client().field_1755 instanceof ChallengeShopScreen shop) shop.refreshCatalog();
            }));
    }

    // Client-side cache of NPC class to level mappings sent by the server in a
    // TrainerListPayload; used by the NPC click handler to decide whether a clicked
    // NPC is a challenge trainer.
    private static Map<String, Integer> remoteTrainers = Map.of();
}
