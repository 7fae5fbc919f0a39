// Stand-in for Minecraft's BlockEntityRendererFactory (host, not rebuilt).
package net.minecraft;

/** Builds a block entity renderer when the client loads its resources. */
@FunctionalInterface
public interface class_5614<T extends class_2586> {
    class_827<T> create(class_5615 context);

    /** What a block entity renderer is built with. */
    class class_5615 {
        private final class_327 textRenderer;

        public class_5615(class_327 textRenderer) { this.textRenderer = textRenderer; }

        public class_327 method_32143() { return textRenderer; }
    }
}
