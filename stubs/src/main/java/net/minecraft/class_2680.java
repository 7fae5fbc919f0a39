// Stand-in for Minecraft's BlockState (host, not rebuilt).
package net.minecraft;

import java.util.Map;
import java.util.TreeMap;

/** A block with a value for each of its properties. */
public final class class_2680 {
    private final class_2248 block;
    private final Map<String, Comparable<?>> values;
    private final Map<String, class_2769<?>> properties;

    class_2680(class_2248 block, Map<String, class_2769<?>> properties, Map<String, Comparable<?>> values) {
        this.block = block;
        this.properties = properties;
        this.values = values;
    }

    public class_2248 method_26204() { return block; }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        if (properties.get(property.method_11899()) != property) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return (T) values.get(property.method_11899());
    }

    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        if (properties.get(property.method_11899()) != property) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        if (!property.method_11898().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        Map<String, Comparable<?>> next = new TreeMap<>(values);
        next.put(property.method_11899(), value);
        // Builds a new object on each call, where Minecraft returns the one shared state from its
        // table; compare states here with equals, since == can differ.
        return new class_2680(block, properties, next);
    }

    public boolean method_26215() { return block.field_23155.air; }

    public boolean method_26184(class_4538 world, class_2338 pos) { return block.method_9558(this, world, pos); }

    /** The block's outline shape here. */
    public class_265 method_26218(class_1922 world, class_2338 pos) {
        return block.method_9530(this, world, pos, class_3726.method_16194());
    }

    /** True when this state's shape fully covers that face of its block. */
    public boolean method_26206(class_1922 world, class_2338 pos, class_2350 side) {
        // Tests the outline shape; Minecraft tests the sides shape, which defaults to the
        // collision shape, so blocks whose outline and collision differ can give other answers.
        return !method_26215() && method_26218(world, pos).coversFace(side);
    }

    /** An opaque full cube. */
    public boolean method_26212(class_1922 world, class_2338 pos) {
        return block.field_23155.opaque && !method_26215() && method_26218(world, pos).isFullCube();
    }

    /** A player's right-click on this block. */
    public class_1269 method_55780(class_1937 world, class_1657 player, class_3965 hit) {
        return block.method_55766(this, world, hit.method_17777(), player, hit);
    }

    /** Host side: each property value as a " name=value" word, as {@link #withValues} reads them. */
    String valuesText() {
        StringBuilder out = new StringBuilder();
        values.forEach((name, value) -> out.append(' ').append(name).append('=').append(value));
        return out.toString();
    }

    /** Host side: this state with the values of such words; a value is matched by its text. */
    class_2680 withValues(String... words) {
        Map<String, Comparable<?>> next = new TreeMap<>(values);
        for (String word : words) {
            String[] pair = word.split("=", 2);
            next.put(pair[0], properties.get(pair[0]).method_11898().stream().filter(v -> v.toString().equals(pair[1])).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("No value " + word + " in " + block)));
        }
        return new class_2680(block, properties, next);
    }

    @Override public boolean equals(Object o) { return o instanceof class_2680 s && s.block == block && s.values.equals(values); }

    @Override public int hashCode() { return 31 * System.identityHashCode(block) + values.hashCode(); }

    @Override public String toString() { return block + (values.isEmpty() ? "" : values.toString()); }
}
