// Stand-in for Minecraft's Property (host, not rebuilt).
package net.minecraft;

import java.util.List;

/** A block state property: a name and its allowed values (the first is the default). */
public class class_2769<T extends Comparable<T>> {
    /**
     * Compared by identity here; Minecraft's equals matches name and value class.
     */
    private final String name;
    private final List<T> values;

    public class_2769(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    public String method_11899() { return name; }

    public List<T> method_11898() { return values; }

    @Override public String toString() { return name; }
}
