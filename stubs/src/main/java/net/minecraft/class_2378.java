// Stand-in for Minecraft's Registry (host, not rebuilt).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.IdentityHashMap;

/** Values by id. A registry with a default id answers its default value for an unknown id. */
public final class class_2378<T> {
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();
    private final class_2960 defaultId;

    /** Host side: a registry, optionally defaulted (for instance items default to air). */
    public class_2378(class_2960 defaultId) {
        this.defaultId = defaultId;
    }

    /** Registers the value under the id; an id or a value may be registered once. */
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        // Registration stays open here; Minecraft's registries freeze after bootstrap and then
        // refuse new entries.
        synchronized (registry) {
            if (registry.byId.containsKey(id)) throw new IllegalStateException("Adding duplicate key '" + id + "' to registry");
            if (registry.ids.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
            registry.byId.put(id, value);
            registry.ids.put(value, id);
        }
        return value;
    }

    public synchronized T method_10223(class_2960 id) {
        T value = byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    public synchronized boolean method_10250(class_2960 id) { return byId.containsKey(id); }

    public synchronized class_2960 method_10221(T value) {
        class_2960 id = ids.get(value);
        return id != null || defaultId == null ? id : defaultId;
    }
}
