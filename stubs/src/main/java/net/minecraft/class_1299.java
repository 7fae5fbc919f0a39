// Stand-in for Minecraft's EntityType (host, not rebuilt).
package net.minecraft;

/** An entity type: how to make one and its size. Its id is its entity-type registry id. */
public final class class_1299<T extends class_1297> {
    /** Players are made by the host when they join, never by their type. */
    public static final class_1299<class_1657> field_6097 = class_2378.method_10230(class_7923.field_41177,
            class_2960.method_60654("player"), class_1300.<class_1657>method_5903((type, world) -> null, class_1311.field_17715).method_5905("player"));
    public static final class_1299<class_1531> field_6131 = class_2378.method_10230(class_7923.field_41177,
            class_2960.method_60654("armor_stand"), class_1300.<class_1531>method_5903(class_1531::new, class_1311.field_17715).method_17687(0.5f, 1.975f).method_5905("armor_stand"));
    private final class_4049<T> factory;
    private final float width, height;

    private class_1299(class_4049<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    /** A new entity of this type in that world (not yet spawned). */
    public T method_5883(class_1937 world) { return factory.create(this, world); }

    float width() { return width; }

    float height() { return height; }

    /** {@code entity.<namespace>.<path>}, translated. */
    public class_2561 method_5897() {
        class_2960 id = class_7923.field_41177.method_10221(this);
        return class_2561.method_43471(id == null ? "entity.unregistered" : "entity." + id.method_12836() + "." + id.method_12832());
    }

    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }

    /** Builds a type from a factory, a spawn group and a size. */
    public static final class class_1300<T extends class_1297> {
        private final class_4049<T> factory;
        private float width = 0.6f, height = 1.8f;

        private class_1300(class_4049<T> factory) {
            this.factory = factory;
        }

        public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> factory, class_1311 group) {
            // The spawn group is dropped here, unlike Minecraft, where the built type keeps it.
            return new class_1300<>(factory);
        }

        public class_1300<T> method_17687(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public class_1299<T> method_5905(String id) { return new class_1299<>(factory, width, height); }
    }
}
