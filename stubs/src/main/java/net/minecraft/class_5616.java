// Stand-in for Minecraft's BlockEntityRendererFactories (host, not rebuilt).
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The renderer factory registered for each block entity type. */
public final class class_5616 {
    private static final Map<class_2591<?>, class_5614<?>> FACTORIES = new ConcurrentHashMap<>();

    private class_5616() {}

    public static <T extends class_2586> void method_32144(class_2591<? extends T> type, class_5614<T> factory) {
        FACTORIES.put(type, factory);
    }
}
