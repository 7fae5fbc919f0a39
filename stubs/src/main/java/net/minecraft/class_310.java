// Stand-in for Minecraft's MinecraftClient (host, not rebuilt).
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The game client of one joined player. All clients live in this process beside the server;
 * {@link #method_1551} is the one the host acts as, or the one whose work is running.
 * {@link #execute} runs a task at once as this client's game thread, or, while one runs, after
 * it; payloads from the server arrive the same way. A host runs screen input through execute, so
 * replies to what the input sent are handled after it, as in the game.
 */
public class class_310 {
    private static final Logger LOGGER = LoggerFactory.getLogger("Client");
    static final List<class_310> CLIENTS = new ArrayList<>();
    private static class_310 current;

    /** The server player this client plays as. */
    public final class_3222 serverPlayer;
    public class_437 field_1755;
    public class_746 field_1724;
    public class_638 field_1687;
    public final class_327 field_1772 = new class_327();
    private final class_1041 window = new class_1041();
    private final class_1144 sounds = new class_1144(this);
    private final class_1071 skins = new class_1071();
    private class_634 network;
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private int running;

    /** Joins: a client connected for that server player, with its world and its own player. */
    public class_310(class_3222 serverPlayer) {
        this.serverPlayer = serverPlayer;
        network = new class_634(serverPlayer.method_7334());
        field_1687 = new class_638();
        field_1724 = new class_746(field_1687, serverPlayer);
        field_1687.method_8649(field_1724);
        CLIENTS.add(this);
    }

    public static class_310 method_1551() { return current; }

    /** Host: act as this client from now on. */
    public static void act(class_310 client) { current = client; }

    /** Host: the client playing as that server player, or null. */
    public static class_310 of(class_3222 player) {
        for (class_310 client : CLIENTS) {
            if (client.serverPlayer.method_5667().equals(player.method_5667())) return client;
        }
        return null;
    }

    public void execute(Runnable task) {
        if (running > 0) tasks.add(task);
        else work(task);
    }

    /** Runs the task as this client's game thread, then every task it queued. */
    private void work(Runnable task) {
        class_310 previous = current;
        current = this;
        running++;
        try {
            for (Runnable next = task; next != null; next = tasks.poll()) {
                try {
                    next.run();
                } catch (RuntimeException e) {
                    LOGGER.error("Error executing task on client {}", name(), e);
                }
            }
        } finally {
            running--;
            current = previous;
        }
    }

    /** Host: one client tick: the open screen ticks, then the end-of-tick listeners run. */
    public void tick() {
        work(() -> {
            if (field_1755 != null) field_1755.method_25393();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        });
    }

    /** Host: leaves the server: the disconnect listeners run and the world and player go. */
    public void disconnect() {
        work(() -> {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(network, this);
            network = null;
            field_1687 = null;
            field_1724 = null;
            if (field_1755 != null) method_1507(null);
        });
        CLIENTS.remove(this);
        if (current == this) current = null;
    }

    /** Replaces the open screen (null closes it); the new one opens at the window's scaled size. */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        // A null screen stays null here; Minecraft opens the title screen instead when no world is
        // loaded.
        field_1755 = screen;
        System.out.println("[" + name() + "] screen: " + (screen == null ? "closed"
                : screen.getClass().getSimpleName() + " \"" + screen.method_25440().getString() + "\""));
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    public class_634 method_1562() { return network; }

    public class_1144 method_1483() { return sounds; }

    public class_1071 method_1582() { return skins; }

    public class_1041 method_22683() { return window; }

    String name() { return serverPlayer.method_7334().getName(); }
}
