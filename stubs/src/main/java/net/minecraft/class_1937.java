// Stand-in for Minecraft's World (host, not rebuilt).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * A world: its entities by network id and its blocks (air where nothing was placed) with their
 * block entities. Placing a block tells its neighbours, which may change (a showcase losing its
 * wall turns to air). The host saves the blocks, block entities and kept entities as text lines
 * and loads them back. Sounds are logged, not played.
 */
public abstract class class_1937 implements class_1936 {
    private static final int BOTTOM_Y = -64;
    public final boolean field_9236;
    private final Map<Integer, class_1297> entities = new LinkedHashMap<>();
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();

    protected class_1937(boolean isClient) {
        this.field_9236 = isClient;
    }

    /** The server of a server world; null on a client. */
    public MinecraftServer method_8503() { return null; }

    /** Adds an entity; false if one with that network id is already here or it was removed. */
    public boolean method_8649(class_1297 entity) {
        if (entity.method_31481() || entity.method_37908() != this) return false;
        synchronized (entities) {
            return entities.putIfAbsent(entity.method_5628(), entity) == null;
        }
    }

    /** Host side: forgets a removed entity. */
    public void removeEntity(class_1297 entity) {
        synchronized (entities) {
            entities.remove(entity.method_5628(), entity);
        }
    }

    public class_1297 method_8469(int id) {
        synchronized (entities) {
            return entities.get(id);
        }
    }

    /** Host side: every entity in the world, in the order they were added. */
    public List<class_1297> entities() {
        synchronized (entities) {
            return List.copyOf(entities.values());
        }
    }

    public List<? extends class_1657> method_18456() {
        List<class_1657> players = new ArrayList<>();
        for (class_1297 e : entities()) if (e instanceof class_1657 p) players.add(p);
        return players;
    }

    /** Entities of that class whose boxes meet the box and that the predicate accepts. */
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 e : entities()) {
            if (type.isInstance(e) && e.method_5829().method_994(box) && predicate.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }

    /** Host side: ticks every entity once. */
    public void tickEntities() {
        for (class_1297 e : entities()) if (!e.method_31481()) e.method_5773();
    }

    @Override public class_2680 method_8320(class_2338 pos) {
        synchronized (blocks) {
            // Any unset position reads as air, even outside the build height, where Minecraft
            // answers void air.
            return blocks.getOrDefault(pos, class_2246.field_10124.method_9564());
        }
    }

    @Override public class_2586 method_8321(class_2338 pos) {
        synchronized (blocks) {
            return blockEntities.get(pos);
        }
    }

    /** Sets a block state, makes or drops its block entity, then lets the six neighbours react. */
    @Override public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        class_2680 old;
        synchronized (blocks) {
            old = method_8320(pos);
            if (old.equals(state)) return false;
            if (state.method_26215()) blocks.remove(pos); else blocks.put(pos, state);
            class_2586 be = blockEntities.get(pos);
            if (be != null && old.method_26204() == state.method_26204()) {
                be.setCachedState(state);
            } else {
                blockEntities.remove(pos);
                if (state.method_26204() instanceof class_2343 provider) {
                    class_2586 created = provider.method_10123(pos, state);
                    if (created != null) {
                        created.method_31662(this);
                        blockEntities.put(pos, created);
                    }
                }
            }
        }
        // Every change makes the six neighbours update their shapes, and each one that changes
        // does the same recursively, whatever the flags hold; in Minecraft flag 16 skips these
        // updates and the recursion depth is limited.
        for (class_2350 dir : class_2350.values()) {
            class_2338 neighborPos = pos.method_10093(dir);
            class_2680 neighbor = method_8320(neighborPos);
            if (neighbor.method_26215()) continue;
            class_2680 updated = neighbor.method_26204().method_9559(neighbor, dir.method_10153(), state, this, neighborPos, pos);
            if (!updated.equals(neighbor)) method_8652(neighborPos, updated, flags);
        }
        return true;
    }

    /** Tells clients a block changed; no client copies of blocks are kept, so nothing to do. */
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {}

    /** The y just above the highest non-air block of the column, or the bottom of the world. */
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        // The heightmap type is ignored and every stored block counts, so a flower raises the top;
        // Minecraft reads the heightmap of that type instead.
        int top = BOTTOM_Y;
        synchronized (blocks) {
            for (class_2338 p : blocks.keySet()) if (p.method_10263() == x && p.method_10260() == z) top = Math.max(top, p.method_10264() + 1);
        }
        return top;
    }

    /**
     * Host side: the placed blocks, then each block entity's NBT, then each entity the filter keeps
     * (type id, position, facing and its NBT), one a line, as {@link #load} reads them back.
     */
    public List<String> save(Predicate<class_1297> keep) {
        List<String> lines = new ArrayList<>();
        synchronized (blocks) {
            blocks.forEach((pos, state) -> lines.add("block " + at(pos) + " " + class_7923.field_41175.method_10221(state.method_26204()) + state.valuesText()));
            blockEntities.forEach((pos, be) -> lines.add("blockentity " + at(pos) + " " + class_7923.field_41181.method_10221(be.method_11017())
                    + " " + be.method_38244(class_5455.field_26733)));
        }
        for (class_1297 e : entities()) {
            if (!keep.test(e)) continue;
            class_2487 nbt = new class_2487();
            e.method_5652(nbt);
            lines.add("entity " + class_7923.field_41177.method_10221(e.method_5864()) + " " + e.method_23317() + " " + e.method_23318() + " "
                    + e.method_23321() + " " + e.method_36454() + " " + e.method_36455() + " " + nbt);
        }
        return lines;
    }

    private static String at(class_2338 pos) { return pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260(); }

    private static class_2338 pos(String[] w) { return new class_2338(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])); }

    /**
     * Host side: places the saved blocks with no neighbour updates, as a chunk loads, and makes each
     * block entity and entity from its registered type, handing it its NBT.
     */
    public void load(List<String> lines) {
        for (String line : lines) {
            // The NBT at the end of a line may hold spaces.
            String kind = line.substring(0, line.indexOf(' '));
            String[] w = line.split(" ", kind.equals("entity") ? 8 : kind.equals("blockentity") ? 6 : -1);
            switch (kind) {
                case "block" -> {
                    class_2338 pos = pos(w);
                    class_2680 state = class_7923.field_41175.method_10223(class_2960.method_60654(w[4])).method_9564().withValues(Arrays.copyOfRange(w, 5, w.length));
                    synchronized (blocks) {
                        blocks.put(pos, state);
                    }
                }
                case "blockentity" -> {
                    class_2338 pos = pos(w);
                    class_2586 be = class_7923.field_41181.method_10223(class_2960.method_60654(w[4])).method_11032(pos, method_8320(pos));
                    be.method_31662(this);
                    be.method_11014(class_2522.method_10718(w[5]), class_5455.field_26733);
                    synchronized (blocks) {
                        blockEntities.put(pos, be);
                    }
                }
                case "entity" -> {
                    class_1297 e = class_7923.field_41177.method_10223(class_2960.method_60654(w[1])).method_5883(this);
                    e.method_5808(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), Float.parseFloat(w[5]), Float.parseFloat(w[6]));
                    e.method_5749(class_2522.method_10718(w[7]));
                    method_8649(e);
                }
                default -> throw new IllegalArgumentException("Unknown world line: " + line);
            }
        }
    }

    /** Plays a sound at a position for everyone near but the given player; logged here. */
    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        // The excepted player goes unused since nothing is sent; Minecraft sends the sound to
        // nearby players other than that one.
        System.out.println("[sound] " + sound.method_14833() + " " + category + " at " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260()
                + " volume " + volume + " pitch " + pitch);
    }
}
