/*
 * Builds one Brigadier tree under challenger and points ch at it, so both names reach the same
 * subcommands and permission checks. Most branches go through the player helper, which refuses
 * console senders and features switched off in the config before running an action on the sending
 * player. Operator branches also require permission level 2. Actions mostly send packets that open
 * client screens, sometimes after a sync packet the screen depends on, while reload and spawn
 * report back to the command source.
 */
package com.example.cobblechallenge.command;

import com.example.cobblechallenge.entity.ChallengeNpcEntity;
import com.example.cobblechallenge.logic.BountyManager;
import com.example.cobblechallenge.logic.DatapackTeams;
import com.example.cobblechallenge.logic.FeatureService;
import com.example.cobblechallenge.logic.FieldGuide;
import com.example.cobblechallenge.logic.MasterEventManager;
import com.example.cobblechallenge.logic.PrestigeManager;
import com.example.cobblechallenge.network.FeatureActionPayload;
import com.example.cobblechallenge.network.ModNetworking;
import com.example.cobblechallenge.network.OpenBountiesPayload;
import com.example.cobblechallenge.network.OpenShopPayload;
import com.example.cobblechallenge.network.OpenTitleScreenPayload;
import com.example.cobblechallenge.network.SyncBountiesPayload;
import com.example.cobblechallenge.registry.ModEntities;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** The /challenger command (alias /ch): player menus and operator tools. */
public final class ModCommands {
    /** Built-in NPC classes and the one level each accepts; 0 lets the player choose. */
    public static final Map<String, Integer> NPC_CLASS_TO_LEVEL = Map.ofEntries(
            Map.entry("cobble_challenge:scout_theo", 10),
            Map.entry("cobble_challenge:cadet_mira", 20),
            Map.entry("cobble_challenge:ranger_luna", 30),
            Map.entry("cobble_challenge:ace_kai", 40),
            Map.entry("cobble_challenge:veteran_blaze", 50),
            Map.entry("cobble_challenge:elite_serene", 60),
            Map.entry("cobble_challenge:master_seth", 70),
            Map.entry("cobble_challenge:champion_echo", 80),
            Map.entry("cobble_challenge:grand_atlas", 90),
            Map.entry("cobble_challenge:champion_atlas", 100),
            Map.entry("cobble_challenge:challenger", 0));

    private ModCommands() {}

    public static void registerCommands() {
        // Nothing is registered until this callback fires and hands over the dispatcher; every
        // node is built inside it.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Permission level 2 is required by reload, admin, spawn and master; the other
            // subcommands are open to every player.
            Predicate<class_2168> operator = source -> source.method_9259(2);
            LiteralCommandNode<class_2168> root = dispatcher.register(class_2170.method_9247("challenger")
                    .then(player("shop", () -> CobbleChallengeConfig.enableShop && CobbleChallengeConfig.enableCommandShop,
                            "The shop is not available by command on this server.", player -> {
                                // The screen reads the synced catalog, so it goes first.
                                ModNetworking.syncShop(player);
                                ServerPlayNetworking.send(player, new OpenShopPayload());
                            }))
                    .then(player("recap", () -> true, "", player -> feature(player, "recap")))
                    .then(player("weekly", () -> CobbleChallengeConfig.enableWeeklyChallenge,
                            "The weekly challenge is disabled on this server.", FeatureService::openWeekly))
                    .then(player("history", () -> true, "", FeatureService::openHistory))
                    // Two Fronts answers a disabled mode itself and keeps a live run reachable.
                    .then(player("fronts", () -> true, "", player -> feature(player, "fronts")))
                    .then(player("bounties", () -> true, "", player -> {
                        // The player's bounty list is sent before the open packet, in the same
                        // sync-then-open order as the shop.
                        ServerPlayNetworking.send(player, new SyncBountiesPayload(BountyManager.getPlayerBounties(player.method_5667())));
                        ServerPlayNetworking.send(player, new OpenBountiesPayload());
                    }))
                    .then(player("titles", () -> CobbleChallengeConfig.enablePrestigeTitles,
                            "Prestige titles are disabled on this server.", player -> {
                                UUID id = player.method_5667();
                                // The screen gets the preferred title and the unlocked titles in
                                // its open packet, both looked up by the player's UUID.
                                ServerPlayNetworking.send(player, new OpenTitleScreenPayload(
                                        PrestigeManager.getPreferredTitle(id), PrestigeManager.getUnlockedTitles(id)));
                            }))
                    .then(player("guide", () -> true, "", player -> FieldGuide.discover(player, true)))
                    .then(class_2170.method_9247("reload").requires(operator).executes(context -> reload(context.getSource())))
                    .then(player("admin", () -> true, "", player -> feature(player, "admin")).requires(operator))
                    .then(class_2170.method_9247("spawn").requires(operator)
                            .then(class_2170.method_9247("drafter")
                                    .executes(context -> spawn(context.getSource(), ModEntities.DRAFT_NPC, 0, "The Drafter")))
                            .then(class_2170.method_9247("spire")
                                    .executes(context -> spawn(context.getSource(), ModEntities.SPIRE_NPC, 0, "Spire keeper")))
                            .then(class_2170.method_9244("level", IntegerArgumentType.integer(0, 100))
                                    .executes(context -> {
                                        // Brigadier already limits the argument to 0..100; this
                                        // step keeps only multiples of ten, so 35 is refused, 0
                                        // spawns a challenger labelled "any level" and 40 one
                                        // labelled "Lv 40".
                                        int level = IntegerArgumentType.getInteger(context, "level");
                                        if (level % 10 != 0) return refuse(context.getSource(), "Level must be 0 (any level) or 10, 20 ... 100.");
                                        return spawn(context.getSource(), ModEntities.CHALLENGE_NPC, level,
                                                "Challenger (" + (level == 0 ? "any level" : "Lv " + level) + ")");
                                    })))
                    .then(class_2170.method_9247("master").requires(operator)
                            .then(player("spawn", () -> true, "", player -> {
                                MasterEventManager events = MasterEventManager.getInstance();
                                // Only one Master event at a time: a running one is reported to
                                // the operator in red and no Master is spawned.
                                if (events.isEventActive()) player.method_7353(class_2561.method_43470("§cA Master event is already running."), false);
                                else events.spawnMaster(player, null, 0);
                            }))
                            .then(class_2170.method_9247("stop").executes(context -> {
                                // Stop also works from the console, since it takes the server from
                                // the source instead of needing a player, and it always returns 1.
                                MasterEventManager.getInstance().stopEvent(context.getSource().method_9211());
                                return 1;
                            }))));
            // Redirecting to the root node makes every subcommand and its requires check reachable
            // under ch without a second tree.
            dispatcher.register(class_2170.method_9247("ch").redirect(root));
        });
    }

    /** A subcommand run by a player, refused with a chat line while its feature is off. */
    private static LiteralArgumentBuilder<class_2168> player(String name, BooleanSupplier enabled, String disabled,
            Consumer<class_3222> action) {
        // Resolves the sending player at run time; the disabled message is shown only when enabled
        // is false, so branches passing an empty message always pass a supplier that returns true.
        return class_2170.method_9247(name).executes(context -> {
            class_3222 player = context.getSource().method_44023();
            // Console and command-block senders have no player here and are refused with result 0.
            if (player == null) return refuse(context.getSource(), "Only players can use this command.");
            if (!enabled.getAsBoolean()) return refuse(context.getSource(), disabled);
            action.accept(player);
            return 1;
        });
    }

    /** Opens the same view as the screens' feature action. */
    private static void feature(class_3222 player, String action) {
        // Builds the same payload a screen would send, with the action name and two empty extra
        // fields, and hands it to FeatureService as if it came from the client.
        FeatureService.handle(player, new FeatureActionPayload(action, "", ""));
    }

    private static int refuse(class_2168 source, String message) {
        // Sends the message to the source as an error; 0 is the failure result Brigadier reports.
        source.method_9213(class_2561.method_43470(message));
        return 0;
    }

    private static int reload(class_2168 source) {
        boolean loaded = CobbleChallengeConfig.load();
        // The shop is resynced to all online players only when the config loaded, so a failed read
        // sends them nothing new.
        if (loaded) ModNetworking.syncShopToAll(source.method_9211());
        String error = DatapackTeams.lastError();
        // Adds the datapack team count and, when DatapackTeams reports a non-blank error, that
        // error; 4 teams and no error give " Datapack teams: 4.".
        String teams = " Datapack teams: " + DatapackTeams.size() + (error.isBlank() ? "." : "; last load failed: " + error);
        // The true flag also broadcasts the result to other operators.
        source.method_9226(() -> class_2561.method_43470((loaded ? "§aConfig reloaded and shop resynced."
                : "§cConfig could not be read or saved; see the server log.") + teams), true);
        return loaded ? 1 : 0;
    }

    private static int spawn(class_2168 source, class_1299<?> type, int level, String label) {
        class_3222 player = source.method_44023();
        if (player == null) return refuse(source, "Only players can use this command.");
        // Creates the entity in the player's world from its type; it is not in the world until the
        // spawn call below.
        class_1297 npc = type.method_5883(player.method_51469());
        // Only challenger NPCs take a level, and setFixedLevel treats 0 as any level; the Drafter
        // and Spire keeper ignore it.
        if (npc instanceof ChallengeNpcEntity challenger) challenger.setFixedLevel(level);
        // Placed at the player's position, facing the player's yaw, with pitch 0.
        npc.method_5808(player.method_23317(), player.method_23318(), player.method_23321(), player.method_36454(), 0);
        if (!player.method_51469().method_8649(npc)) return refuse(source, "Could not spawn " + label + ".");
        source.method_9226(() -> class_2561.method_43470("Spawned " + label + "."), true);
        return 1;
    }
}
