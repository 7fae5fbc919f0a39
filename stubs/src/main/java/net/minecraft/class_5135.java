// Stand-in for Minecraft's DefaultAttributeRegistry (host, not rebuilt).
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The base attributes registered for each living entity type. */
public final class class_5135 {
    private static final Map<class_1299<?>, class_5132> DEFAULTS = new ConcurrentHashMap<>();

    private class_5135() {}

    /** The type's attributes, or null when none were registered. */
    public static class_5132 method_26873(class_1299<?> type) { return DEFAULTS.get(type); }

    /** Host side (the Fabric registry writes here); a type is registered once. */
    public static void put(class_1299<?> type, class_5132 attributes) {
        if (DEFAULTS.putIfAbsent(type, attributes) != null) throw new IllegalStateException("Duplicate DefaultAttributeContainer registration for " + type);
    }
}
