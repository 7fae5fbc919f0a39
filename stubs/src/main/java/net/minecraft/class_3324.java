// Stand-in for Minecraft's PlayerManager (host, not rebuilt).
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The connected players and the operators. */
public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new CopyOnWriteArrayList<>();
    private final Set<UUID> operators = ConcurrentHashMap.newKeySet();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    public List<class_3222> method_14571() { return Collections.unmodifiableList(players); }

    public class_3222 method_14602(UUID id) {
        for (class_3222 p : players) if (p.method_5667().equals(id)) return p;
        return null;
    }

    public class_3222 method_14566(String name) {
        for (class_3222 p : players) if (p.method_5820().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** Sends a system message to every player (and the server log). */
    public void method_43514(class_2561 message, boolean overlay) {
        System.out.println("[log] [System] " + message.getString());
        for (class_3222 p : players) p.method_7353(message, overlay);
    }

    public void method_14582(GameProfile profile) { operators.add(profile.getId()); }

    public boolean method_14569(GameProfile profile) { return operators.contains(profile.getId()); }

    /** Host side: the player joins: into the list and the world, then the JOIN listeners. */
    public void connect(class_3222 player) {
        players.add(player);
        player.method_37908().method_8649(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), new PacketSender() {}, server);
    }

    /** Host side: the player leaves: the DISCONNECT listeners, the Pokémon stores saved, then out of the list and the world. */
    public void disconnect(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_3244(player), server);
        com.cobblemon.mod.common.Cobblemon.INSTANCE.getStorage().save(player.method_5667());
        players.remove(player);
        player.method_31472();
    }
}
