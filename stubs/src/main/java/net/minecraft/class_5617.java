// Stand-in for Minecraft's EntityRendererFactory (host, not rebuilt).
package net.minecraft;

/** Builds an entity renderer when the client loads its resources. */
@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> create(class_5618 context);

    /** What an entity renderer is built with. */
    class class_5618 {
        /** The baked model part of a model layer. */
        public class_630 method_32167(class_5601 layer) { return new class_630(layer); }
    }
}
