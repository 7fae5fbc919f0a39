// Stand-in for Minecraft's DataTracker (host, not rebuilt).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** An entity's synchronised values; the host copies them to the client copies each tick. */
public class class_2945 {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
    private final Map<Integer, Object> values;

    private class_2945(Map<Integer, Object> values) {
        this.values = values;
    }

    /** Declares a key for that entity class; indexes continue from the superclass's last key. */
    public static synchronized <T> class_2940<T> method_12791(Class<? extends class_1297> entityClass, class_2941<T> handler) {
        // Keys here have no upper bound; Minecraft's registerData throws once a class's id would
        // pass 254.
        int id = nextId(entityClass);
        NEXT_ID.put(entityClass, id + 1);
        return new class_2940<>(id, handler);
    }

    private static int nextId(Class<?> type) {
        Integer id = NEXT_ID.get(type);
        if (id != null) return id;
        return type == class_1297.class || type.getSuperclass() == null ? 0 : nextId(type.getSuperclass());
    }

    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> data) {
        if (!values.containsKey(data.method_12713())) throw new IllegalArgumentException("Unregistered tracked data " + data.method_12713());
        return (T) values.get(data.method_12713());
    }

    public <T> void method_12778(class_2940<T> data, T value) {
        if (!values.containsKey(data.method_12713())) throw new IllegalArgumentException("Unregistered tracked data " + data.method_12713());
        // The value is stored without comparing it to the old one or telling the entity;
        // Minecraft's set marks the entry dirty and calls the entity's onTrackedDataSet hook when
        // the value changes.
        values.put(data.method_12713(), value);
    }

    /** Host side: copies every entry of the source (the server entity) into this tracker. */
    public void copyFrom(class_2945 source) {
        source.values.forEach((id, value) -> { if (values.containsKey(id)) values.put(id, value); });
    }

    /** Collects the keys and default values an entity declares. */
    public static class class_9222 {
        private final Map<Integer, Object> values = new TreeMap<>();

        public class_9222(class_1297 entity) {}

        public <T> class_9222 method_56912(class_2940<T> data, T value) {
            if (values.putIfAbsent(data.method_12713(), value) != null) throw new IllegalArgumentException("Duplicate id value for " + data.method_12713() + "!");
            return this;
        }

        public class_2945 method_56914() { return new class_2945(new HashMap<>(values)); }
    }
}
