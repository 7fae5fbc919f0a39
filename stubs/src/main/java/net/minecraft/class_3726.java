// Stand-in for Minecraft's ShapeContext (host, not rebuilt).
package net.minecraft;

/** Who asks for a block's shape; the host asks with no entity. */
public interface class_3726 {
    /**
     * Returns a new empty context on each call, unlike the game's one shared absent context.
     */
    static class_3726 method_16194() { return new class_3726() {}; }
}
