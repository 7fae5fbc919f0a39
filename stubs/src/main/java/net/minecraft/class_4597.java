// Stand-in for Minecraft's VertexConsumerProvider (host, not rebuilt).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Hands out the vertex buffer of a render layer. */
public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    /**
     * The buffers one frame draws into. Nothing is rasterised; every text drawn through them is
     * kept, in order, in {@link #drawn} (a host prints a screen or HUD frame from it).
     */
    class class_4598 implements class_4597 {
        public final List<String> drawn = new ArrayList<>();
        private final class_4588 sink = new class_4588();

        /**
         * Every layer gets the same sink, which drops its vertices, unlike the game's per-layer
         * buffers.
         */
        @Override public class_4588 getBuffer(class_1921 layer) { return sink; }
    }
}
