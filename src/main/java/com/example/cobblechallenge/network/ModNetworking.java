/*
 * Receives menu requests from clients and turns them into server actions, and sends shop, trainer,
 * leaderboard and announcement data back. registerNetworking registers every payload type and
 * attaches a receiver to each incoming type it handles. Each receiver copies what it needs out of
 * the packet and then hands the work to context.server().execute, so game state only changes on
 * the server thread. Most receivers first pass the shared REQUESTS gate through allowed(). Shop
 * purchases check everything they can before charging points, charge, deliver, and only then run
 * feedback steps that are allowed to fail.
 */
package com.example.cobblechallenge.network;

import com.example.cobblechallenge.CobbleChallengeMod;
import com.example.cobblechallenge.logic.BattleHandler;
import com.example.cobblechallenge.logic.BountyManager;
import com.example.cobblechallenge.logic.CoopInviteManager;
import com.example.cobblechallenge.logic.DatapackTeams;
import com.example.cobblechallenge.logic.DraftHandler;
import com.example.cobblechallenge.logic.FeatureService;
import com.example.cobblechallenge.logic.PrestigeManager;
import com.example.cobblechallenge.logic.SpireHandler;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.example.cobblechallenge.util.PointManager;
import com.example.cobblechallenge.util.ShopPurchaseRules;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_2371;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class ModNetworking {
    /**
     * One gate shared by all players and request groups. allowed() checks requests against it, and
     * the DISCONNECT hook calls disconnect so a player's entry does not outlive the connection.
     */
    private static final PacketRequestGate REQUESTS = new PacketRequestGate();

    /**
     * Called at the start of most receivers. The PURCHASE group is turned down outright when
     * player.method_5805() is false, before the rate gate is asked, so that request is not counted
     * at all. When the gate refuses, notify decides separately whether a warning goes out, which
     * lets a burst of refused requests produce fewer messages than refusals. A false return always
     * means the caller drops the request.
     */
    private static boolean allowed(class_3222 player, PacketRequestGate.Group group) {
        if (group == PacketRequestGate.Group.PURCHASE && !player.method_5805())
            return false;
        long now = System.nanoTime();
        if (REQUESTS.allow(player.method_5667(), group, now))
            return true;
        if (REQUESTS.notify(player.method_5667(), now))
            player.method_7353(class_2561.method_43470("§ePlease slow down your menu requests."), false);
        return false;
    }


    /**
     * Adds up the spare stack space in both inventory lists, counting only non-empty stacks that
     * method_31577 matches against probe. For example, two matching stacks of 60 with a limit of
     * 64 give room 4 + 4 = 8. ShopPurchaseRules.hasRoom then gets that total, the requested
     * quantity, and whether method_7376 found a slot other than -1.
     */
    private static boolean hasPurchaseRoom(class_3222 player, class_1799 probe, int quantity) {
        long room = 0;
        for (class_2371<class_1799> list : java.util.List.of(player.method_31548().field_7547,
                player.method_31548().field_7544)) for (class_1799 stack : list)
            if (!stack.method_7960() && class_1799.method_31577(stack, probe))
                room += Math.max(0, stack.method_7914() - stack.method_7947());
        // The room total is a long, so adding up many stacks cannot overflow int before the rule
        // is applied.
        return ShopPurchaseRules.hasRoom(player.method_31548().method_7376() != -1, room, quantity);
    }
    /**
     * Sends the trainer list only when the client has said it can receive TrainerListPayload. This
     * keeps JOIN from sending to clients that do not know the payload.
     */
    public static void syncTrainers(class_3222 player) {
        if (ServerPlayNetworking.canSend(player, TrainerListPayload.ID))
            ServerPlayNetworking.send(player, new TrainerListPayload(DatapackTeams.trainers()));
    }
    /**
     * Runs a side effect that comes after the points have already been spent. A RuntimeException
     * is logged and swallowed, so a failing message, sound or bounty update cannot stop the rest
     * of the handler or make the purchase look undone.
     */
    private static void feedback(Runnable effect) {
        try {
            effect.run();
        } catch (RuntimeException e) {
            CobbleChallengeMod.LOGGER.error("Purchase completed but optional feedback failed", e);
        }
    }
    
    /**
     * Each of the three steps (new point total, chat text, sound) is wrapped on its own, so one
     * failing step does not skip the ones after it. The points payload reads the balance at this
     * moment, after the charge.
     */
    private static void purchaseConfirmed(class_3222 player, String message) {
        feedback(() -> ServerPlayNetworking.send(player,
                new SyncPointsPayload(PointManager.getPoints(player.method_5667()))));
        feedback(() -> player.method_7353(class_2561.method_43470(message), false));
        feedback(() -> player.method_17356(class_3417.field_14627, class_3419.field_15248, 0.3f, 1.25f));
    }
    

    /**
     * Trainer list sending is set up on JOIN here, and the S2C type is registered on the line
     * before it. The DISCONNECT hook is the only place that clears the per-player state in
     * REQUESTS.
     */
    public static void registerNetworking() {
        PayloadTypeRegistry.playS2C().register(TrainerListPayload.ID, TrainerListPayload.CODEC);
        ServerPlayConnectionEvents.JOIN
                .register((handler, sender, server) -> syncTrainers(handler.method_32311()));
        ServerPlayConnectionEvents.DISCONNECT
                .register((handler, server) -> REQUESTS.disconnect(handler.method_32311().method_5667()));
        PayloadTypeRegistry.playC2S().register(FeatureActionPayload.ID, FeatureActionPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(FeatureViewPayload.ID, FeatureViewPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(JournalPayload.ID, JournalPayload.CODEC);
        // Feature actions go straight to FeatureService.handle on the server thread. The rate gate
        // is not applied to them here.
        ServerPlayNetworking.registerGlobalReceiver(FeatureActionPayload.ID,
                (payload, context) -> context.server()
                        .execute(() -> FeatureService.handle(context.player(), payload)));

        PayloadTypeRegistry.playC2S().register(StartBattlePayload.ID, StartBattlePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(BuyItemPayload.ID, BuyItemPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(RequestShopPayload.ID, RequestShopPayload.CODEC);
        // Shop catalog requests use the CATALOG group, so reopening the shop is limited apart from
        // purchases. When allowed, the player gets a fresh syncShop snapshot.
        ServerPlayNetworking.registerGlobalReceiver(RequestShopPayload.ID, (payload, context) -> context.server().execute(() -> {
            if (allowed(context.player(), PacketRequestGate.Group.CATALOG)) syncShop(context.player());
        }));
        PayloadTypeRegistry.playC2S().register(BuyServicePayload.ID, BuyServicePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(BuyGachaPayload.ID, BuyGachaPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(RequestLeaderboardPayload.ID, RequestLeaderboardPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(CoopResponsePayload.ID, CoopResponsePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(StartCoopBattlePayload.ID, StartCoopBattlePayload.CODEC);

        PayloadTypeRegistry.playS2C().register(SyncStreakPayload.ID, SyncStreakPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncPointsPayload.ID, SyncPointsPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncLeaderboardPayload.ID, SyncLeaderboardPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(OpenShopPayload.ID, OpenShopPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(GachaResultPayload.ID, GachaResultPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(GlobalAnnouncementPayload.ID, GlobalAnnouncementPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(StartDraftPayload.ID, StartDraftPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncBossBarPayload.ID, SyncBossBarPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(SelectDraftPickPayload.ID, SelectDraftPickPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(RerollDraftPayload.ID, RerollDraftPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(PauseDraftPayload.ID, PauseDraftPayload.CODEC);
        // Draft pause and reroll pass the client's selectionId, and for rerolls the expected
        // price, straight to DraftHandler. Any check that the selection or price is still current
        // has to happen there.
        ServerPlayNetworking.registerGlobalReceiver(PauseDraftPayload.ID, (p, context) -> context.server()
                .execute(() -> DraftHandler.pauseFromScreen(context.player(), p.selectionId())));
        ServerPlayNetworking.registerGlobalReceiver(RerollDraftPayload.ID, (p, context) -> context.server()
                .execute(() -> DraftHandler.handleReroll(context.player(), p.selectionId(), p.expectedPrice())));

        PayloadTypeRegistry.playS2C().register(CoopInvitePayload.ID, CoopInvitePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(SetTitlePayload.ID, SetTitlePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(OpenTitleScreenPayload.ID, OpenTitleScreenPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncBountiesPayload.ID, SyncBountiesPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(OpenBountiesPayload.ID, OpenBountiesPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ClaimBountyPayload.ID, ClaimBountyPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncShopPayload.ID, SyncShopPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SpireStatusPayload.ID, SpireStatusPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(SpireActionPayload.ID, SpireActionPayload.CODEC);
        // The action string and entity id are read on the network thread. Only these copies are
        // used inside the task on the server thread.
        ServerPlayNetworking.registerGlobalReceiver(SpireActionPayload.ID, (payload, context) -> {
            String action = payload.action();
            int entityId = payload.npcEntityId();
            context.server().execute(() -> {
                if (!allowed(context.player(), PacketRequestGate.Group.SPIRE)) return;
                // The NPC is looked up by entity id in the player's own world. Any entity that is
                // not a SpireNpcEntity is rejected along with ones that are too far away.
                net.minecraft.class_1297 npc = context.player().method_51469().method_8469(entityId);
                // method_5858 is the same measure the co-op handler compares with radius * radius,
                // so the limit of 64 matches a radius of 8.
                if (!(npc instanceof com.example.cobblechallenge.entity.SpireNpcEntity)
                        || context.player().method_5858(npc) > 64) {
                    context.player().method_7353(class_2561.method_43470("§cInvalid or too distant Spire NPC."),
                            false);
                    return;
                }
                // Actions starting with "PERK_" lose those five characters, so "PERK_SPEED" passes
                // "SPEED" to choosePerk. Any action other than a perk, START or ABANDON is dropped
                // without a reply.
                if (action.startsWith("PERK_")) SpireHandler.choosePerk(context.player(), action.substring(5));
                else if ("START".equals(action)) SpireHandler.startNewRun(context.player(), npc);
                else if ("ABANDON".equals(action)) {
                    // Abandoning is refused while BattleHandler reports an active challenge.
                    // endRun is only reached when no battle is running.
                    if (BattleHandler.hasActiveChallenge(context.player())) {
                        context.player().method_7353(class_2561.method_43470(
                                "§cFinish the current battle before abandoning your run."), false);
                        return;
                    }
                    SpireHandler.endRun(context.player(), true);
                }
            });
        });

        // The client-chosen bounty index goes to BountyManager.claimBounty without a range check
        // or rate gate here.
        ServerPlayNetworking.registerGlobalReceiver(ClaimBountyPayload.ID, (payload, context) -> {
            int index = payload.bountyIndex();
            context.server().execute(() -> BountyManager.claimBounty(context.player(), index));
        });
        
        // Stores the chosen title id first and then calls updateTitle, so the refresh sees the new
        // preference. The confirmation text is sent whatever title id was given.
        ServerPlayNetworking.registerGlobalReceiver(SetTitlePayload.ID, (payload, context) -> {
            String titleId = payload.selectedTitleId();
            context.server().execute(() -> {
                if (!allowed(context.player(), PacketRequestGate.Group.TITLE)) return;
                PrestigeManager.setPreferredTitle(context.player().method_5667(), titleId);
                PrestigeManager.updateTitle(context.player());
                context.player().method_7353(class_2561.method_30163("§aTitle updated!"), false);
            });
        });

        // Item purchase. Checks run in order: rate gate, shop switch, lookup, price and quantity,
        // tab, registry, inventory room. Every check that fails returns before any points are
        // removed.
        ServerPlayNetworking.registerGlobalReceiver(BuyItemPayload.ID, (payload, context) -> {
            String shopItemId = payload.shopItemId();
            context.server().execute(() -> {
                class_3222 player = context.player();
                if (!allowed(player, PacketRequestGate.Group.PURCHASE))
                    return;
                if (!CobbleChallengeConfig.enableShop)
                    return;

                // Linear search by id that takes the first match, so if two config entries share
                // an id, only the earlier one can be bought. An unknown id leaves item null and
                // the request ends without a reply.
                CobbleChallengeConfig.ShopItem item = null;
                for (CobbleChallengeConfig.ShopItem i : CobbleChallengeConfig.shopItems) {
                    if (i.id.equals(shopItemId)) {
                        item = i;
                        break;
                    }
                }

                if (item != null) {
                    // validItem decides on price and quantity before anything else touches them,
                    // so a zero or overflowing quantity from config never reaches the room check
                    // or the stack constructor.
                    if (!ShopPurchaseRules.validItem(item.price, item.quantity)) {
                        player.method_7353(class_2561.method_43470(
                                "§cInvalid shop price or quantity. No points were charged."), false);
                        return;
                    }
                    // A disabled category is dropped without a message, the same as an unknown id.
                    if (!CobbleChallengeConfig.enabledShopTabs.contains(item.category))
                        return;
                    // The shop entry id is also used as the item registry id. An id that fails to
                    // parse, is missing from the registry, or builds an empty stack is reported as
                    // unavailable, with no charge.
                    net.minecraft.class_2960 id = net.minecraft.class_2960.method_12829(item.id);
                    if (id == null || !net.minecraft.class_7923.field_41178.method_10250(id)
                            || new class_1799(net.minecraft.class_7923.field_41178.method_10223(id)).method_7960()) {
                        player.method_7353(class_2561.method_43470(
                                "§cThis shop item is unavailable. No points were charged."), false);
                        return;
                    }
                    // The room check builds a fresh stack from the registry, so the match ignores
                    // the purchase quantity and only compares against existing stacks.
                    if (!hasPurchaseRoom(player, new class_1799(net.minecraft.class_7923.field_41178.method_10223(id)), item.quantity)) {
                        player.method_7353(class_2561.method_43470(
                                "§cYour inventory is full. Make room before purchasing."), false);
                        return;
                    }
                    // The price is discounted by the current streak just before charging. The
                    // message therefore shows finalPrice and not the configured price.
                    int currentStreak = com.example.cobblechallenge.util.StreakManager.getStreak(player.method_5667());
                    int finalPrice = CobbleChallengeConfig.getDiscountedPrice(item.price,
                            currentStreak);

                    // removePoints is both the balance check and the deduction. When it returns
                    // false, nothing is given and the shortfall message is sent instead.
                    if (PointManager.removePoints(player.method_5667(), finalPrice)) {
                        net.minecraft.class_2960 itemIdentifier = net.minecraft.class_2960.method_60654(item.id);
                        class_1799 stack = new class_1799(
                                net.minecraft.class_7923.field_41178.method_10223(itemIdentifier), item.quantity);
                        // If method_7394 does not accept the whole stack, the stack goes to
                        // method_7328, so the player keeps the goods even after the room check has
                        // passed.
                        if (!player.method_31548().method_7394(stack)) {
                            player.method_7328(stack, true);
                        }
                        
                        // The id is copied into a local so the lambda captures a plain string. The
                        // bounty update runs through feedback because the points are already
                        // spent.
                        String purchasedId = item.id;
                        feedback(() -> BountyManager.addProgress(player, 
                            com.example.cobblechallenge.logic.BountyType.SHOP_ADDICT, 1, purchasedId));
                        purchaseConfirmed(player, "§a[+] You bought " + item.quantity + "x " + item.name + " for "
                                + finalPrice + " Pts!");
                    } else {
                        player.method_7353(class_2561
                                .method_43470("§c[!] Not enough points! You need " + finalPrice + " Pts for " + item.name
                                        + "."),
                                false);
                    }
                }
            });
        });

        // Party service purchase. The slot must be 0 to 5, and no battle or pending draft may be
        // running, because the service edits the live party entry.
        ServerPlayNetworking.registerGlobalReceiver(BuyServicePayload.ID, (payload, context) -> {
            String serviceId = payload.serviceId();
            int slotIndex = payload.slotIndex();
            context.server().execute(() -> {
                class_3222 player = context.player();
                if (!allowed(player, PacketRequestGate.Group.PURCHASE)) return;
                if (!CobbleChallengeConfig.enableShop || !CobbleChallengeConfig.enabledShopTabs.contains("services")) return;
                if (slotIndex < 0 || slotIndex > 5 || BattleHandler.hasActiveChallenge(player)
                        || DraftHandler.hasPendingDraft(player.method_5667())) {
                    player.method_7353(class_2561.method_43470(
                            "§cServices require a valid party slot outside a battle or draft."), false);
                    return;
                }

                // Unknown service ids return without a message after the slot checks. cost and
                // serviceName are only used when one of the three known ids matched.
                int cost = 0;
                String serviceName = "";

                if (serviceId.equals("max_ivs")) {
                    cost = CobbleChallengeConfig.priceMaxIVs;
                    serviceName = "Max IVs";
                } else if (serviceId.equals("reset_evs")) {
                    cost = CobbleChallengeConfig.priceResetEVs;
                    serviceName = "Reset EVs";
                } else if (serviceId.equals("shinyfy")) {
                    cost = CobbleChallengeConfig.priceShinyfy;
                    serviceName = "Shinyfy";
                } else {
                    return;
                }

                // This first balance check only decides whether to look at the party. The real
                // deduction is the removePoints call further down, which checks the balance again.
                int currentPoints = PointManager.getPoints(player.method_5667());
                int currentStreak = com.example.cobblechallenge.util.StreakManager.getStreak(player.method_5667());
                int finalCost = CobbleChallengeConfig.getDiscountedPrice(cost,
                        currentStreak);

                if (currentPoints >= finalCost) {
                    com.cobblemon.mod.common.api.storage.party.PlayerPartyStore party = com.cobblemon.mod.common.Cobblemon.INSTANCE.getStorage().getParty(player);
                    com.cobblemon.mod.common.pokemon.Pokemon pokemon = party.get(slotIndex);
                    
                    // An empty slot or an already shiny target for "shinyfy" stops the request
                    // before any charge. The message shows the slot counted from 1.
                    if (pokemon == null) {
                        player.method_7353(class_2561.method_43470("§c[!] No Pokémon in party slot " + (slotIndex + 1) + "!"), false);
                        return;
                    }
                    if (serviceId.equals("shinyfy") && pokemon.getShiny()) {
                        player.method_7353(class_2561.method_43470("§c[!] " + pokemon.getSpecies().getName() + " is already Shiny!"), false);
                        return;
                    }
                    // The NBT snapshot is taken before charging and changing the Pokémon. It is
                    // the state the catch block loads back if applying the service throws.
                    net.minecraft.class_2487 beforeService = pokemon.saveToNBT(player.method_56673(), new net.minecraft.class_2487());

                    if (PointManager.removePoints(player.method_5667(), finalCost)) {
                        try {
                            // Max IVs sets all six stats to 31 and Reset EVs sets all six to 0.
                            // party.set then writes the changed Pokémon back into the same slot.
                            if (serviceId.equals("max_ivs")) {
                                pokemon.getIvs().set(com.cobblemon.mod.common.api.pokemon.stats.Stats.HP, 31);
                                pokemon.getIvs().set(com.cobblemon.mod.common.api.pokemon.stats.Stats.ATTACK, 31);
                                pokemon.getIvs().set(com.cobblemon.mod.common.api.pokemon.stats.Stats.DEFENCE, 31);
                                pokemon.getIvs().set(com.cobblemon.mod.common.api.pokemon.stats.Stats.SPECIAL_ATTACK, 31);
                                pokemon.getIvs().set(com.cobblemon.mod.common.api.pokemon.stats.Stats.SPECIAL_DEFENCE, 31);
                                pokemon.getIvs().set(com.cobblemon.mod.common.api.pokemon.stats.Stats.SPEED, 31);
                            } else if (serviceId.equals("reset_evs")) {
                                pokemon.getEvs().set(com.cobblemon.mod.common.api.pokemon.stats.Stats.HP, 0);
                                pokemon.getEvs().set(com.cobblemon.mod.common.api.pokemon.stats.Stats.ATTACK, 0);
                                pokemon.getEvs().set(com.cobblemon.mod.common.api.pokemon.stats.Stats.DEFENCE, 0);
                                pokemon.getEvs().set(com.cobblemon.mod.common.api.pokemon.stats.Stats.SPECIAL_ATTACK, 0);
                                pokemon.getEvs().set(com.cobblemon.mod.common.api.pokemon.stats.Stats.SPECIAL_DEFENCE, 0);
                                pokemon.getEvs().set(com.cobblemon.mod.common.api.pokemon.stats.Stats.SPEED, 0);
                            } else if (serviceId.equals("shinyfy")) {
                                pokemon.setShiny(true);
                            }
                            party.set(slotIndex, pokemon);
                        } catch (Exception e) {
                            CobbleChallengeMod.LOGGER.error("Failed to apply service", e);
                            // Restore the saved snapshot and refund the price.
                            try {
                                pokemon.loadFromNBT(player.method_56673(), beforeService);
                                party.set(slotIndex, pokemon);
                                PointManager.addPoints(player.method_5667(), finalCost);
                                player.method_7353(
                                        class_2561.method_43470("§cService failed. Your Pokemon was restored and the price refunded."), false);
                            } catch (Exception rollbackFailure) {
                                CobbleChallengeMod.LOGGER.error(
                                        "Cannot roll back shop service for player {}",
                                        player.method_5667(), rollbackFailure);
                                player.method_7353(class_2561.method_43470(
                                        "§cService recovery failed. Contact an administrator before retrying; no automatic refund was issued."), false);
                            }
                            return;
                        }
                        // Reached only after the service was applied without an exception. The
                        // species name is read after the change.
                        purchaseConfirmed(player, "§a[+] Service applied to " + pokemon.getSpecies().getName() + " (Slot " + (slotIndex + 1) + "): " + serviceName + " for "
                                + finalCost + " Pts!");
                    }
                } else {
                    player.method_7353(class_2561
                            .method_43470("§c[!] Not enough points! You need " + finalCost + " Pts."),
                            false);
                }
            });
        });

        // Mystery box purchase. Needs an empty slot (method_7376 not -1) and a fully valid reward
        // pool before the price is charged.
        ServerPlayNetworking.registerGlobalReceiver(BuyGachaPayload.ID, (payload, context) -> {
            context.server().execute(() -> {
                class_3222 player = context.player();
                if (!allowed(player, PacketRequestGate.Group.PURCHASE))
                    return;
                if (!CobbleChallengeConfig.enableShop)
                    return;
                if (!CobbleChallengeConfig.enabledShopTabs.contains("gacha"))
                    return;

                if (player.method_31548().method_7376() == -1) {
                    player.method_7353(class_2561.method_43470(
                            "§c[!] Your inventory is full! Please make space before opening Mystery Boxes."),
                            false);
                    return;
                }

                int cost = CobbleChallengeConfig.priceMysteryBox;
                var configuredPool = CobbleChallengeConfig.gachaRewards;
                // A negative cost or an empty or null pool is rejected. So is any reward whose
                // entry or id is null, or whose weight and quantities fail validReward. One bad
                // reward blocks the whole box, with no charge.
                if (cost < 0 || configuredPool == null || configuredPool.isEmpty()
                        || configuredPool.stream().anyMatch(reward -> reward == null || reward.id == null
                        || !ShopPurchaseRules.validReward(reward.weight, reward.minQty, reward.maxQty))) {
                    player.method_7353(class_2561.method_43470(
                            "§cInvalid Mystery Box rewards. No points were charged."), false);
                    return;
                }
                if (PointManager.removePoints(player.method_5667(), cost)) {

                    // A new Random is created for each purchase and used both for the pick and for
                    // the quantity.
                    java.util.Random rnd = new java.util.Random();
                    java.util.List<CobbleChallengeConfig.GachaReward> pool = CobbleChallengeConfig.gachaRewards;
                    // Once the points are taken, the empty-pool and zero-weight cases refund the
                    // same cost before returning.
                    if (pool.isEmpty()) {
                        player.method_7353(
                                class_2561.method_30163("§c[Error] No gacha rewards configured."), false);
                        PointManager.addPoints(player.method_5667(), cost);
                        return;
                    }
                    // Weights are summed as a long. The roll in [0, totalWeight) is then matched
                    // against running totals: with weights 70, 25, 5 and a roll of 80, the totals
                    // are 70 and then 95, so the second reward wins. win starts as the first
                    // entry, so it is never null after the loop.
                    long totalWeight = 0;
                    for (var r : pool) totalWeight += r.weight;
                    if (totalWeight <= 0) {
                        player.method_7353(
                                class_2561.method_30163("§c[Error] Total gacha weight is 0."), false);
                        PointManager.addPoints(player.method_5667(), cost);
                        return;
                    }
                    long roll = rnd.nextLong(totalWeight);
                    var win = pool.get(0);
                    long currentWeight = 0;
                    for (var r : pool) {
                        currentWeight += r.weight;
                        if (roll < currentWeight) {
                            win = r;
                            break;
                        }
                    }

                    String itemId = win.id;
                    // With no display name, the item id is used in the chat text, the result
                    // payload and the announcement.
                    String itemName = (win.name == null) ? itemId : win.name;
                    // The quantity is minQty unless maxQty is larger. With min 1 and max 3,
                    // nextInt(3) adds 0 to 2, giving 1 to 3 inclusive.
                    int qty = win.minQty;
                    if (win.maxQty > win.minQty) {
                        qty = win.minQty + rnd.nextInt(win.maxQty - win.minQty + 1);
                    }

                    // An id that does not parse or is not registered falls back to
                    // class_1802.field_8162 and does not throw. Whenever the stack built here is
                    // empty, the player is refunded and sent a new point total directly.
                    net.minecraft.class_2960 gachaIdentifier = net.minecraft.class_2960.method_12829(itemId);
                    class_1799 stack = new class_1799(
                            (gachaIdentifier != null && net.minecraft.class_7923.field_41178.method_10250(gachaIdentifier))
                                    ? net.minecraft.class_7923.field_41178.method_10223(gachaIdentifier)
                                    : net.minecraft.class_1802.field_8162,
                            qty);
                    if (stack.method_7960()) {
                        CobbleChallengeMod.LOGGER.error("[CobbleChallenge] Gacha: unknown item ID '{}' - refunding player!", itemId);
                        PointManager.addPoints(player.method_5667(), cost);
                        ServerPlayNetworking.send(player,
                                new SyncPointsPayload(PointManager.getPoints(player.method_5667())));
                        player.method_7353(class_2561.method_43470(
                                "§c[!] Mystery Box error — your points have been refunded."), false);
                        return;
                    }
                    // The item is handed over the same way as in item purchases: method_7328 is
                    // used when method_7394 reports that the stack was not fully accepted.
                    if (!player.method_31548().method_7394(stack)) {
                        player.method_7328(stack, true);
                    }

                    // Only rewards whose weight is at or below the threshold are announced, so
                    // rarer rewards (lower weight) are broadcast. {player} and {item} are replaced
                    // in the configured message, with the item name in upper case.
                    if (CobbleChallengeConfig.enableGlobalAnnouncements && CobbleChallengeConfig.announceGacha
                            && win.weight <= CobbleChallengeConfig.gachaAnnounceWeightThreshold) {
                        String msg = CobbleChallengeConfig.gachaAnnounceMessage
                                .replace("{player}", player.method_5477().getString())
                                .replace("{item}", itemName.toUpperCase(java.util.Locale.ROOT));
                        feedback(() -> broadcastAnnouncement(msg, true, player.method_5682()));
                    }

                    // The quantity is copied into a local that is effectively final, so the lambda
                    // can capture it.
                    int rewardQuantity = qty;
                    feedback(() -> ServerPlayNetworking.send(player,
                            new GachaResultPayload(rewardQuantity + "x " + itemName)));
                    purchaseConfirmed(player, "§6✨ GACHA! §eYou won " + qty + "x " + itemName + "!");
                } else {
                player.method_7353(class_2561.method_43470(
                        "§c[!] Not enough points! You need " + cost + " Pts for the Mystery Box."),
                        false);
                }
            });
        });

        // All battle options are copied out of the payload on the network thread. On the server
        // thread, ChallengeNpcRules.canChallenge checks the entity and the requested level before
        // BattleHandler.startBattle receives the options as they are.
        ServerPlayNetworking.registerGlobalReceiver(StartBattlePayload.ID, (payload, context) -> {
            int level = payload.level();
            int npcEntityId = payload.npcEntityId();
            boolean maxIVs = payload.maxIVs();
            boolean allowLegendaries = payload.allowLegendaries();
            boolean levelSync = payload.levelSync();
            boolean doubleBattle = payload.doubleBattle();

            context.server().execute(() -> {
                if (!allowed(context.player(), PacketRequestGate.Group.START)) return;
                var npcEntity = context.player().method_37908().method_8469(npcEntityId);
                if (!com.example.cobblechallenge.util.ChallengeNpcRules.canChallenge(context.player(), npcEntity, level)) {
                    context.player().method_7353(class_2561.method_43470("§cInvalid or too distant Challenge NPC."), false);
                    return;
                }
                BattleHandler.startBattle(context.player(), level, npcEntity, maxIVs, allowLegendaries, levelSync, doubleBattle);
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(RequestLeaderboardPayload.ID, (payload, context) -> {
            int level = payload.level();
            context.server().execute(() -> {
                class_3222 player = context.player();
                if (!allowed(player, PacketRequestGate.Group.LEADERBOARD)) return;
                // Only multiples of ten from 10 to 100 are accepted, which is ten leaderboards. A
                // request for 55 or 110 is dropped without a reply.
                if (level < 10 || level > 100 || level % 10 != 0) return;
                // The top ten and the player's rank are read for the same level and sent together
                // in one payload.
                var entries = com.example.cobblechallenge.logic.LeaderboardManager.getTopTen(level);
                int rank = com.example.cobblechallenge.logic.LeaderboardManager.getPlayerRank(level,
                        player.method_5845());
                ServerPlayNetworking.send(player, new SyncLeaderboardPayload(level, entries, rank));
            });
        });

        // Draft picks and co-op replies skip the rate gate here. They pass the index, selectionId
        // or accepted flag to their managers, which check them against their own state.
        ServerPlayNetworking.registerGlobalReceiver(SelectDraftPickPayload.ID, (payload, context) -> {
            int index = payload.index();
            class_3222 player = context.player();
            context.server().execute(() -> DraftHandler.handlePick(player, index, payload.selectionId()));
        });

        ServerPlayNetworking.registerGlobalReceiver(CoopResponsePayload.ID, (payload, context) -> {
            boolean accepted = payload.accepted();
            class_3222 player = context.player();
            context.server().execute(() -> CoopInviteManager.handleResponse(player, accepted));
        });

        ServerPlayNetworking.registerGlobalReceiver(StartCoopBattlePayload.ID, (payload, context) -> {
            class_3222 host = context.player();
            context.server().execute(() -> {
                // Co-op start uses the same START group as solo battles, so the two kinds of
                // request share one limit.
                if (!allowed(host, PacketRequestGate.Group.START)) return;
                if (!CobbleChallengeConfig.enableCoop) {
                    host.method_7353(
                            class_2561.method_43470("§c[Co-op] Co-op battles are disabled on this server."), false);
                    return;
                }

                // Both ids are looked up in the host's world. A partner that is not a class_3222
                // is reported as not found before the NPC is validated.
                net.minecraft.class_1297 npc = host.method_51469().method_8469(payload.npcEntityId());
                net.minecraft.class_1297 partnerEntity = host.method_51469().method_8469(payload.partnerEntityId());
                if (!(partnerEntity instanceof class_3222)) {
                    host.method_7353(class_2561.method_43470("§c[Co-op] Partner player not found nearby."), false);
                    return;
                }
                if (!com.example.cobblechallenge.util.ChallengeNpcRules.canChallenge(host, npc, payload.level())) {
                    host.method_7353(class_2561.method_43470("§c[Co-op] NPC not found."), false);
                    return;
                }
                class_3222 partner = (class_3222) partnerEntity;
                // The radius is at least 1, so a config value of 0 or less still means 1 block. It
                // is squared to match method_5858, so a radius of 10 allows a value up to 100.
                double radius = Math.max(1, CobbleChallengeConfig.coopInviteRadiusBlocks);
                if (host.method_5858(partner) > radius * radius) {
                    host.method_7353(class_2561.method_43470("§c[Co-op] Partner player is too far away."), false);
                    return;
                }
                // A valid request only sends an invite. The battle starts later, through
                // CoopInviteManager, after the partner's CoopResponsePayload.
                CoopInviteManager.sendInvite(host, partner, npc, payload.level(), payload.maxIVs(),
                        payload.allowLegendaries(), payload.levelSync());
                
            });
        });
    }

    /**
     * Puts the current config values into one SyncShopPayload: items, tabs, service and box
     * prices, switches, and point reward settings. The client sees the values as they are when
     * this is called, and a null player is ignored.
     */
    public static void syncShop(class_3222 player) {
        if (player == null)
            return;
        SyncShopPayload payload = new SyncShopPayload(CobbleChallengeConfig.shopItems, CobbleChallengeConfig.enabledShopTabs, CobbleChallengeConfig.priceMaxIVs, CobbleChallengeConfig.priceResetEVs, CobbleChallengeConfig.priceShinyfy, CobbleChallengeConfig.priceMysteryBox, CobbleChallengeConfig.enableShop, CobbleChallengeConfig.enableStreaks, CobbleChallengeConfig.enableStreakDiscounts, CobbleChallengeConfig.pointsBaseReward, CobbleChallengeConfig.pointsPerTenLevels, CobbleChallengeConfig.pointsLevel100Bonus, CobbleChallengeConfig.enableStandardPoints);
        ServerPlayNetworking.send(player, payload);
    }
    /**
     * Sends the shop snapshot to every player in the method_14571 list, for example after config
     * values change.
     */
    public static void syncShopToAll(net.minecraft.server.MinecraftServer server) {
        if (server == null)
            return;
        for (class_3222 player : server.method_3760().method_14571()) {
            syncShop(player);
        }
    }
    /**
     * Builds one payload with the configured display ticks and sends the same instance to every
     * listed player. A null server sends nothing.
     */
    public static void broadcastAnnouncement(String message, boolean isGold, net.minecraft.server.MinecraftServer server) {
        if (server == null)
            return;
        GlobalAnnouncementPayload payload = new GlobalAnnouncementPayload(message, isGold, CobbleChallengeConfig.announcementDisplayTicks);
        for (class_3222 p : server.method_3760().method_14571()) {
            ServerPlayNetworking.send(p, payload);
        }
    }
}
