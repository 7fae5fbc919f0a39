// Stand-in for Minecraft's BlockEntityType (host, not rebuilt).
package net.minecraft;

import java.util.function.BiFunction;

/** A block entity type: how to make one. Its id is its block-entity-type registry id. */
public final class class_2591<T extends class_2586> {
    private final BiFunction<class_2338, class_2680, ? extends T> factory;

    public class_2591(BiFunction<class_2338, class_2680, ? extends T> factory) {
        this.factory = factory;
    }

    /** A new block entity of this type at that position, for that state. */
    public T method_11032(class_2338 pos, class_2680 state) { return factory.apply(pos, state); }
}
