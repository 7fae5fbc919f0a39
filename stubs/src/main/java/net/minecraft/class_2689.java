// Stand-in for Minecraft's StateManager (host, not rebuilt).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** The properties a block's states have. */
public class class_2689<O, S> {
    private final List<class_2769<?>> properties;

    private class_2689(List<class_2769<?>> properties) {
        this.properties = List.copyOf(properties);
    }

    public List<class_2769<?>> method_11659() { return properties; }

    /** Collects the properties a block declares. */
    public static class class_2690<O, S> {
        private final List<class_2769<?>> properties = new ArrayList<>();

        public class_2690(O owner) {}

        public class_2690<O, S> method_11667(class_2769<?>... added) {
            for (class_2769<?> p : added) {
                // Checks for the same object; Minecraft rejects a second property with the same
                // name, which this stub lets through.
                if (properties.contains(p)) throw new IllegalArgumentException("Duplicate property " + p);
                properties.add(p);
            }
            return this;
        }

        public class_2689<O, S> method_11668() { return new class_2689<>(properties); }
    }
}
