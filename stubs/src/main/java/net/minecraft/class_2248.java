// Stand-in for Minecraft's Block (host, not rebuilt).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A block kind: its state properties and default state, and the hooks a world calls when the
 * block is placed, used or its neighbours change. Its id is its block-registry id.
 */
public class class_2248 extends class_4970 implements class_1935 {
    private static final class_265 FULL = new class_265(0, 0, 0, 1, 1, 1);
    private class_2680 defaultState;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>(this);
        method_9515(builder);
        Map<String, class_2769<?>> properties = new LinkedHashMap<>();
        Map<String, Comparable<?>> values = new TreeMap<>();
        for (class_2769<?> p : builder.method_11668().method_11659()) {
            properties.put(p.method_11899(), p);
            values.put(p.method_11899(), p.method_11898().get(0));
        }
        defaultState = new class_2680(this, Map.copyOf(properties), values);
    }

    /** Cube from pixel coordinates (0..16). */
    public static class_265 method_9541(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new class_265(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16);
    }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {}

    public final class_2680 method_9564() { return defaultState; }

    protected final void method_9590(class_2680 state) { defaultState = state; }

    /**
     * Finds the item registered under the block's own id; Minecraft maps each block to its block
     * item, whose id can differ, as a wall torch maps to the torch.
     */
    @Override public class_1792 method_8389() { return class_7923.field_41178.method_10223(class_7923.field_41175.method_10221(this)); }

    public class_2680 method_9605(class_1750 context) { return method_9564(); }

    protected boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) { return true; }

    protected class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighborState, class_1936 world, class_2338 pos, class_2338 neighborPos) {
        return state;
    }

    protected class_2680 method_9598(class_2680 state, class_2470 rotation) { return state; }

    protected class_2680 method_9569(class_2680 state, class_2415 mirror) { return state; }

    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { return FULL; }

    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, class_1309 placer, class_1799 stack) {}

    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        return class_1269.field_5811;
    }

    @Override public String toString() { return "Block{" + class_7923.field_41175.method_10221(this) + "}"; }
}
