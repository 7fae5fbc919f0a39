// Stand-in for Minecraft's MinecraftServer (host, not rebuilt).
package net.minecraft.server;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1863;
import net.minecraft.class_2170;
import net.minecraft.class_269;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3300;
import net.minecraft.class_3324;
import net.minecraft.class_7923;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The integrated server: one overworld, the players, the scoreboard, the data-pack resources and
 * recipes, and a task queue that runs at the start of each tick. The overworld's blocks, block
 * entities and the entities of the mods' types are saved to {@code <run>/world/level.txt} at a stop
 * and loaded at a start; the host's own entities (players, armor stands, Cobblemon's) are not kept.
 */
public class MinecraftServer {
    private static final Set<String> HOST_NAMESPACES = Set.of("minecraft", "cobblemon");
    private final class_3218 overworld = new class_3218(this);
    private final class_3324 playerManager = new class_3324(this);
    private final class_269 scoreboard = new class_269();
    private final class_1863 recipeManager = new class_1863();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private class_3300 resources = new class_3300("data");
    private class_2170 commands;

    public class_3218 method_30002() { return overworld; }

    public class_3324 method_3760() { return playerManager; }

    public class_269 method_3845() { return scoreboard; }

    public class_3300 method_34864() { return resources; }

    public class_1863 method_3772() { return recipeManager; }

    /** The command manager (made when the server starts). */
    public class_2170 method_3734() { return commands; }

    /** Queues the task for the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    private static Path worldFile() { return FabricLoader.runDir().resolve("world/level.txt"); }

    /** Host side: the commands, SERVER_STARTING, the data packs, the saved world, SERVER_STARTED. */
    public void start() {
        commands = new class_2170(class_2170.class_5364.field_25420);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        resources = new class_3300("data");
        recipeManager.reload(resources);
        try {
            // Reads a plain text file of lines, unlike Minecraft, which loads the world from its
            // level and region files.
            if (Files.exists(worldFile())) overworld.load(Files.readAllLines(worldFile()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** Host side: one tick: the tasks queued so far, the entities, then END_SERVER_TICK. */
    public void tick() {
        for (int n = tasks.size(); n > 0; n--) {
            Runnable task = tasks.poll();
            if (task == null) break;
            try {
                task.run();
            } catch (RuntimeException e) {
                // Prints the failure to standard output, unlike Minecraft, which logs task errors
                // through its logger.
                System.out.println("[log] Error executing task: " + e);
            }
        }
        overworld.tickEntities();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Host side: re-reads the data packs, then END_DATA_PACK_RELOAD. */
    public void reload() {
        class_3300 next = new class_3300("data");
        resources = next;
        recipeManager.reload(next);
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.invoker().endDataPackReload(this, next, true);
    }

    /** Host side: SERVER_STOPPING, then every player disconnects, then the world is saved. */
    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (class_3222 p : playerManager.method_14571()) playerManager.disconnect(p);
        try {
            Files.createDirectories(worldFile().getParent());
            // Drops every entity whose type id is in the minecraft or cobblemon namespace, unlike
            // Minecraft, which saves all entities with their chunks.
            Files.write(worldFile(), overworld.save(e -> !HOST_NAMESPACES.contains(class_7923.field_41177.method_10221(e.method_5864()).method_12836())));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
