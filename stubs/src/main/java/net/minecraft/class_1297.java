// Stand-in for Minecraft's Entity (host, not rebuilt).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An entity: network id, UUID, type, world, position and facing, custom name (tracked, so client
 * copies show it) and removal. No physics or AI runs; the world calls {@link #method_5773()} each tick.
 */
public abstract class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private static final class_2940<Optional<class_2561>> CUSTOM_NAME = class_2945.method_12791(class_1297.class, new class_2941<>() {});
    private static final class_2940<Boolean> NAME_VISIBLE = class_2945.method_12791(class_1297.class, class_2943.field_13323);
    private final class_1299<?> type;
    private int id = NEXT_ID.incrementAndGet();
    protected UUID field_6021 = UUID.randomUUID();
    private class_1937 world;
    private double x, y, z;
    private float yaw, pitch;
    private boolean removed;
    /**
     * These are plain fields here, unlike Minecraft, where sneaking is a tracked flag that client
     * copies see.
     */
    private boolean sneaking;
    private boolean invulnerable;
    protected final class_2945 field_6011;

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        class_2945.class_9222 builder = new class_2945.class_9222(this);
        builder.method_56912(CUSTOM_NAME, Optional.empty());
        builder.method_56912(NAME_VISIBLE, false);
        method_5693(builder);
        field_6011 = builder.method_56914();
    }

    /** Declares this entity's tracked data. */
    protected abstract void method_5693(class_2945.class_9222 builder);

    protected abstract void method_5749(class_2487 nbt);

    protected abstract void method_5652(class_2487 nbt);

    /** Called by the world once a tick. */
    public void method_5773() {}

    public class_1299<?> method_5864() { return type; }

    public int method_5628() { return id; }

    /** Host side (client copies): takes the network id of the server entity. */
    public void method_5838(int id) { this.id = id; }

    public UUID method_5667() { return field_6021; }

    public void method_5826(UUID uuid) { this.field_6021 = uuid; }

    public String method_5845() { return field_6021.toString(); }

    public class_1937 method_37908() { return world; }

    public MinecraftServer method_5682() { return world == null ? null : world.method_8503(); }

    public class_2945 method_5841() { return field_6011; }

    public double method_23317() { return x; }

    public double method_23318() { return y; }

    public double method_23321() { return z; }

    public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }

    public float method_36454() { return yaw; }

    public float method_36455() { return pitch; }

    public void method_36456(float yaw) { this.yaw = yaw; }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /** The bounding box from the type's width and height, standing on the position. */
    public class_238 method_5829() {
        double w = type == null ? 0.6 : type.width() / 2, h = type == null ? 1.8 : type.height();
        return new class_238(x - w, y, z - w, x + w, y + h, z + w);
    }

    public double method_5858(class_1297 other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public class_2561 method_5797() { return field_6011.method_12789(CUSTOM_NAME).orElse(null); }

    public boolean method_16914() { return field_6011.method_12789(CUSTOM_NAME).isPresent(); }

    public void method_5665(class_2561 name) { field_6011.method_12778(CUSTOM_NAME, Optional.ofNullable(name)); }

    public void method_5880(boolean visible) { field_6011.method_12778(NAME_VISIBLE, visible); }

    /** The custom name, else the type's name. */
    public class_2561 method_5477() {
        class_2561 custom = method_5797();
        return custom != null ? custom : type.method_5897();
    }

    public String method_5820() { return method_5845(); }

    /** The scoreboard team of this entity's scoreboard name, or null. */
    public class_268 method_5781() {
        MinecraftServer server = method_5682();
        return server == null ? null : server.method_3845().method_1164(method_5820());
    }

    /**
     * Always the same shared value here, unlike Minecraft, where it comes from the entity's world.
     */
    public class_5455 method_56673() { return class_5455.field_26733; }

    public boolean method_5715() { return sneaking; }

    public void method_5660(boolean sneaking) { this.sneaking = sneaking; }

    /**
     * The flag is only stored, and nothing here reads it, unlike Minecraft, where an invulnerable
     * entity ignores most damage.
     */
    public void method_5684(boolean invulnerable) { this.invulnerable = invulnerable; }

    public boolean method_31481() { return removed; }

    public boolean method_5805() { return !removed; }

    /** Removes the entity from its world. */
    public void method_31472() {
        removed = true;
        if (world != null) world.removeEntity(this);
    }

    /** A player's right-click on this entity; PASS unless a subclass handles it. */
    public class_1269 method_5688(class_1657 player, class_1268 hand) { return class_1269.field_5811; }

    @Override public String toString() {
        return getClass().getSimpleName() + "['" + method_5477().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
