// Host example: starts the mod in the host stand-ins and obeys host commands, one a line.
package host;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.EvolutionCompleteEvent;
import com.cobblemon.mod.common.api.npc.NPCClass;
import com.cobblemon.mod.common.api.npc.NPCClasses;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.platform.events.PlatformEvents;
import com.cobblemon.mod.common.platform.events.ServerPlayerEvent;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.*;
import net.minecraft.server.MinecraftServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The host's part and no more: runs the mod's {@code main} and {@code client} entrypoints named in
 * fabric.mod.json, starts the integrated server, then reads host commands from the file named by
 * the first argument (or standard input) and prints what the players receive.
 */
public final class HostExample {
    private static final String[] RESULTS = {"SUCCESS", "CONSUME", "PASS", "FAIL"};
    private static final MinecraftServer server = new MinecraftServer();
    private static final Set<Integer> seen = new HashSet<>();
    private static final java.util.Map<String, String> nameplates = new java.util.HashMap<>();

    public static void main(String[] args) throws Exception {
        // Log lines go to standard output at INFO, in order with what the players receive (under
        // exec:java, Maven's -q would pass its error level on to the mod's logger).
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
        // Each fabric.mod.json runs its main entrypoints and then its client ones before the next
        // file is read, whereas Fabric Loader runs every mod's main entrypoints before any client
        // one.
        for (URL url : Collections.list(HostExample.class.getClassLoader().getResources("fabric.mod.json"))) {
            JsonObject entrypoints;
            try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
            }
            // Unlike Fabric Loader, each entrypoint must be a plain class-name string: an object
            // entry with an adapter and value, or a Class::member reference, fails here, and both
            // the main and client lists must be present.
            for (JsonElement main : entrypoints.getAsJsonArray("main")) ((ModInitializer) create(main)).onInitialize();
            for (JsonElement client : entrypoints.getAsJsonArray("client")) ((ClientModInitializer) create(client)).onInitializeClient();
        }
        server.start();
        BufferedReader in = args.length > 0 ? Files.newBufferedReader(Path.of(args[0]))
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                if (!run(line.split(" +"), line)) break;
            } catch (RuntimeException e) {
                System.out.println("[host] " + e);
            }
            sync();
        }
    }

    private static Object create(JsonElement entrypoint) throws ReflectiveOperationException {
        return Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance();
    }

    /** Runs one command; false once the server has stopped. */
    private static boolean run(String[] w, String line) {
        switch (w[0]) {
            case "join" -> join(w[1], w.length > 4 ? num(w[2]) : 0, w.length > 4 ? num(w[3]) : 64, w.length > 4 ? num(w[4]) : 0);
            case "leave" -> {
                class_3222 p = player(w[1]);
                PlatformEvents.SERVER_PLAYER_LOGOUT.post(new ServerPlayerEvent(p));
                server.method_3760().disconnect(p);
                class_310.of(p).disconnect();
            }
            case "as" -> class_310.act(class_310.of(player(w[1])));
            case "op" -> server.method_3760().method_14582(player(w[1]).method_7334());
            case "tp" -> player(w[1]).method_5808(num(w[2]), num(w[3]), num(w[4]), 0, 0);
            case "give" -> {
                Pokemon pokemon = PokemonProperties.Companion.parse(rest(line, 2)).create();
                party(w[1]).add(pokemon);
                System.out.println("[host] " + w[1] + " got " + pokemon);
            }
            case "item" -> {
                class_2960 id = class_2960.method_60654(w[2]);
                if (!class_7923.field_41178.method_10250(id)) throw new IllegalArgumentException("unknown item " + id);
                class_1799 stack = new class_1799(class_7923.field_41178.method_10223(id), Integer.parseInt(w[3]));
                player(w[1]).method_31548().method_7394(stack);
                if (!stack.method_7960()) System.out.println("[host] no room for " + stack);
            }
            case "inv" -> {
                class_1661 inventory = player(w[1]).method_31548();
                for (int i = 0; i < inventory.field_7547.size(); i++) {
                    if (!inventory.field_7547.get(i).method_7960()) System.out.println("  " + i + ": " + inventory.field_7547.get(i));
                }
                if (!inventory.field_7544.get(0).method_7960()) System.out.println("  offhand: " + inventory.field_7544.get(0));
            }
            case "party" -> {
                PlayerPartyStore party = party(w[1]);
                for (int i = 0; i < party.size(); i++) if (party.get(i) != null) System.out.println("  " + i + ": " + party.get(i));
            }
            case "npc" -> {
                NPCClass type = NPCClasses.getByIdentifier(class_2960.method_60654(w[1]));
                if (type == null) throw new IllegalArgumentException("unknown NPC class " + w[1]);
                NPCEntity npc = NPCEntity.TYPE.method_5883(server.method_30002());
                npc.setNpc(type);
                npc.method_5808(num(w[2]), num(w[3]), num(w[4]), 0, 0);
                server.method_30002().method_8649(npc);
            }
            case "cmd" -> server.method_3734().method_44252(player(w[1]).method_5671(), rest(line, 2));
            case "use" -> use(player(w[1]), w[2]);
            case "place" -> {
                class_3222 p = player(w[1]);
                class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60654(w[2]));
                class_1799 stack = p.method_31548().field_7547.stream().filter(s -> !s.method_7960() && s.method_7909() == item).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException(w[1] + " has no " + w[2]));
                if (!(item instanceof class_1747 block)) throw new IllegalArgumentException(w[2] + " places no block");
                class_2338 pos = new class_2338(Integer.parseInt(w[3]), Integer.parseInt(w[4]), Integer.parseInt(w[5]));
                class_3965 hit = new class_3965(new class_243(pos.method_10263() + .5, pos.method_10264() + .5, pos.method_10260() + .5),
                        class_2350.method_10168(w[6]), pos, false);
                // The block item places directly, so neither the clicked block's own use nor
                // Fabric's UseBlockCallback runs first, as both would for a real right-click.
                System.out.println("[host] place: " + RESULTS[block.method_7712(new class_1750(p, class_1268.field_5808, stack, hit)).ordinal()]);
            }
            case "useblock" -> useBlock(player(w[1]), w);
            case "screen" -> onScreen(s -> printScreen(class_310.method_1551(), s));
            case "press" -> {
                // "press Buy #2" presses the second button labelled Buy.
                String label = rest(line, 1).replaceFirst(" #\\d+$", "");
                int nth = line.matches(".* #\\d+") ? Integer.parseInt(line.replaceAll(".* #", "")) - 1 : 0;
                List<class_4185> buttons = screen().method_25396().stream().filter(e -> e instanceof class_4185 b && b.field_22764)
                        .map(e -> (class_4185) e).toList();
                class_4185 button = buttons.stream().filter(b -> label(b).equalsIgnoreCase(label)).skip(nth).findFirst()
                        .or(() -> buttons.stream().filter(b -> label(b).toLowerCase().contains(label.toLowerCase())).findFirst())
                        .orElseThrow(() -> new IllegalArgumentException("no button " + label));
                if (button.field_22763) onScreen(s -> button.method_25306());
                else System.out.println("[host] button " + label(button) + " is inactive");
            }
            case "type" -> {
                class_342 field = (class_342) screen().method_25396().stream().filter(e -> e instanceof class_342)
                        .skip(Integer.parseInt(w[1])).findFirst().orElseThrow(() -> new IllegalArgumentException("no field " + w[1]));
                onScreen(s -> field.method_1852(rest(line, 2)));
            }
            case "key" -> onScreen(s -> s.method_25404(Integer.parseInt(w[1]), 0, 0));
            case "scroll" -> onScreen(s -> s.method_25401(acting().method_22683().method_4486() / 2.0,
                    acting().method_22683().method_4502() / 2.0, 0, num(w[1])));
            case "esc" -> onScreen(s -> s.method_25404(256, 0, 0));
            case "battle" -> {
                UUID id = player(w[1]).method_5667();
                PokemonBattle battle = battle(id);
                if (w[2].equals("flee")) battle.stop();
                else if (w[2].matches("win|lose")) battle.hostFinish(id, w[2].equals("win"), w.length > 3 ? Integer.parseInt(w[3]) : battle.getTurn());
                else throw new IllegalArgumentException("battle ends with win, lose or flee");
            }
            case "faint" -> battle(player(w[1]).method_5667()).hostFaint(slot(w[1], w[2]));
            case "evolve" -> {
                Pokemon pokemon = slot(w[1], w[2]);
                if (PokemonSpecies.getByName(w[3]) == null) throw new IllegalArgumentException("unknown species " + w[3]);
                // Evolution here is a species swap and one EVOLUTION_COMPLETE post; none of
                // Cobblemon's other evolution steps or events run.
                pokemon.setSpecies(PokemonSpecies.getByName(w[3]));
                CobblemonEvents.EVOLUTION_COMPLETE.post(new EvolutionCompleteEvent(pokemon));
            }
            case "tick" -> {
                // The game advances only on this command, one server tick, one world sync and one
                // tick of every client per step; a vanilla server ticks twenty times a second on
                // its own.
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) {
                    server.tick();
                    sync();
                    for (class_3222 p : server.method_3760().method_14571()) class_310.of(p).tick();
                }
            }
            case "sleep" -> {
                try {
                    // Waiting passes real time only; no server or client tick runs meanwhile.
                    Thread.sleep(Long.parseLong(w[1]));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            case "reload" -> server.reload();
            case "hud" -> {
                class_310 c = acting();
                c.execute(() -> {
                    class_4597.class_4598 frame = new class_4597.class_4598();
                    HudRenderCallback.EVENT.invoker().onHudRender(new class_332(c, frame), new class_9779() {});
                    for (String text : frame.drawn) System.out.println("  hud: " + text);
                });
            }
            case "stop" -> {
                List<class_3222> players = List.copyOf(server.method_3760().method_14571());
                server.stop();
                for (class_3222 p : players) {
                    PlatformEvents.SERVER_PLAYER_LOGOUT.post(new ServerPlayerEvent(p));
                    class_310.of(p).disconnect();
                }
                return false;
            }
            default -> throw new IllegalArgumentException("unknown command " + w[0]);
        }
        return true;
    }

    /** A player joins: a server player and its client, then the join events. */
    private static void join(String name, double x, double y, double z) {
        if (server.method_3760().method_14566(name) != null) throw new IllegalArgumentException(name + " has already joined");
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_3222 player = new class_3222(server, server.method_30002(), new GameProfile(id, name));
        player.method_5808(x, y, z, 0, 0);
        class_310 client = new class_310(player);
        if (class_310.method_1551() == null) class_310.act(client);
        server.method_3760().connect(player);
    }

    /** Right-click: the client's callbacks on its copy; unless they refused, the server's, then the entity's own. */
    private static void use(class_3222 player, String target) {
        class_1297 entity = entity(target);
        class_310 c = class_310.of(player);
        class_1297 copy = c.field_1687.method_8469(entity.method_5628());
        class_1269[] result = {class_1269.field_5811};
        if (copy != null) c.execute(() -> result[0] = UseEntityCallback.EVENT.invoker()
                .interact(c.field_1724, c.field_1687, class_1268.field_5808, copy, new class_3966(copy)));
        String done = "client " + RESULTS[result[0].ordinal()];
        if (result[0] == class_1269.field_5811 || result[0] == class_1269.field_5812) {
            class_1269 server = UseEntityCallback.EVENT.invoker().interact(player, player.method_37908(), class_1268.field_5808, entity, new class_3966(entity));
            if (server == class_1269.field_5811) server = entity.method_5688(player, class_1268.field_5808);
            done += ", server " + RESULTS[server.ordinal()];
        }
        System.out.println("[host] use " + entity + ": " + done);
    }

    /** Right-clicks a block at the hit point (or its face toward the player), sneaking if asked. */
    private static void useBlock(class_3222 player, String[] w) {
        class_2338 pos = new class_2338(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
        int at = List.of(w).indexOf("hit");
        double cx = pos.method_10263() + .5, cy = pos.method_10264() + .5, cz = pos.method_10260() + .5;
        // Eyes are taken 1.62 above the feet, the vanilla standing height, even when sneak is
        // asked, where vanilla's sneaking eyes sit at 1.27.
        double dx = player.method_23317() - cx, dy = player.method_23318() + 1.62 - cy, dz = player.method_23321() - cz;
        double reach = .5 / Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz)));
        class_243 hit = at > 0 ? new class_243(num(w[at + 1]), num(w[at + 2]), num(w[at + 3])) : new class_243(cx + dx * reach, cy + dy * reach, cz + dz * reach);
        // The clicked face is the one whose plane the hit point lies nearest.
        double[] gaps = {hit.field_1351 - pos.method_10264(), pos.method_10264() + 1 - hit.field_1351, hit.field_1350 - pos.method_10260(),
                pos.method_10260() + 1 - hit.field_1350, hit.field_1352 - pos.method_10263(), pos.method_10263() + 1 - hit.field_1352};
        int face = 0;
        for (int i = 1; i < 6; i++) if (Math.abs(gaps[i]) < Math.abs(gaps[face])) face = i;
        player.method_5660(List.of(w).contains("sneak"));
        class_1269 result = player.method_37908().method_8320(pos).method_55780(player.method_37908(), player, new class_3965(hit, class_2350.values()[face], pos, false));
        player.method_5660(false);
        System.out.println("[host] useblock: " + RESULTS[result.ordinal()]);
    }

    /**
     * Mirrors the server world into every client world: a copy of each new entity made by its type
     * (another player as class_745), with its network id and UUID; every copy then takes the position
     * and tracked data of its entity, and copies whose entity is gone are removed.
     */
    private static void sync() {
        class_3218 world = server.method_30002();
        for (class_1297 e : world.entities()) {
            if (seen.add(e.method_5628()) && !(e instanceof class_3222)) System.out.println("[world] spawned " + e);
        }
        seen.removeIf(id -> world.method_8469(id) == null);
        // A player's nameplate: the scoreboard team's prefix before the name, printed when it changes.
        for (class_3222 p : server.method_3760().method_14571()) {
            class_268 team = server.method_3845().method_1164(p.method_5820());
            String plate = (team == null ? "" : team.method_1144().getString()) + p.method_5820();
            String old = nameplates.put(p.method_5820(), plate);
            if (!plate.equals(old == null ? p.method_5820() : old)) System.out.println("[world] nameplate: " + plate);
        }
        // Every entity is mirrored into every client world whatever its distance, unlike vanilla,
        // where the server sends each player only the entities within its tracking range.
        for (class_3222 p : server.method_3760().method_14571()) {
            class_638 view = class_310.of(p).field_1687;
            for (class_1297 e : world.entities()) {
                class_1297 copy = view.method_8469(e.method_5628());
                if (copy == null) {
                    copy = e instanceof class_3222 other ? new class_745(view, other.method_7334()) : e.method_5864().method_5883(view);
                    if (copy == null) continue;
                    copy.method_5838(e.method_5628());
                    copy.method_5826(e.method_5667());
                    view.method_8649(copy);
                }
                copy.method_5808(e.method_23317(), e.method_23318(), e.method_23321(), e.method_36454(), e.method_36455());
                copy.method_5841().copyFrom(e.method_5841());
            }
            for (class_1297 copy : view.entities()) if (world.method_8469(copy.method_5628()) == null) copy.method_31472();
        }
    }

    /** The acting client's open screen. */
    private static class_437 screen() {
        class_437 s = acting().field_1755;
        if (s == null) throw new IllegalStateException("no screen is open");
        return s;
    }

    /** Runs screen input on the acting client's game thread. */
    private static void onScreen(java.util.function.Consumer<class_437> action) {
        class_437 s = screen();
        acting().execute(() -> action.accept(s));
    }

    private static void printScreen(class_310 c, class_437 s) {
        class_4597.class_4598 frame = new class_4597.class_4598();
        s.method_47413(new class_332(c, frame), -1, -1, 0);
        System.out.println("[" + c.serverPlayer.method_5820() + "] screen " + s.getClass().getSimpleName() + " \"" + s.method_25440().getString() + "\"");
        for (String text : frame.drawn) System.out.println("  text: " + text);
        int field = 0;
        for (class_364 e : s.method_25396()) {
            if (e instanceof class_4185 b) System.out.println("  button: " + label(b) + (b.field_22763 ? "" : " (inactive)") + (b.field_22764 ? "" : " (hidden)"));
            if (e instanceof class_342 f) System.out.println("  field " + field++ + ": " + f.method_1882());
        }
    }

    private static String label(class_4185 button) { return button.method_25369().getString().replaceAll("§.", "").strip(); }

    private static class_310 acting() {
        class_310 c = class_310.method_1551();
        if (c == null) throw new IllegalStateException("no client to act as: join or as NAME first");
        return c;
    }

    private static class_3222 player(String name) {
        class_3222 p = server.method_3760().method_14566(name);
        if (p == null) throw new IllegalArgumentException("no player " + name);
        return p;
    }

    private static PlayerPartyStore party(String name) { return Cobblemon.INSTANCE.getStorage().getParty(player(name)); }

    private static Pokemon slot(String name, String slot) {
        Pokemon pokemon = party(name).get(Integer.parseInt(slot));
        if (pokemon == null) throw new IllegalArgumentException(name + " has nothing in slot " + slot);
        return pokemon;
    }

    private static PokemonBattle battle(UUID player) {
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayerId(player);
        if (battle == null) throw new IllegalStateException("no battle for that player");
        return battle;
    }

    /** The entity with that network id, or else the newest one whose class or name holds the word. */
    private static class_1297 entity(String target) {
        class_3218 world = server.method_30002();
        class_1297 found = target.matches("\\d+") ? world.method_8469(Integer.parseInt(target)) : world.entities().stream()
                .filter(e -> (e.getClass().getSimpleName() + " " + e.method_5477().getString()).toLowerCase().contains(target.toLowerCase()))
                .reduce((a, b) -> b).orElse(null);
        if (found == null) throw new IllegalArgumentException("no entity " + target);
        return found;
    }

    private static double num(String text) { return Double.parseDouble(text); }

    /** The line after its first n words. */
    private static String rest(String line, int n) { return line.split(" +", n + 1)[n]; }
}
