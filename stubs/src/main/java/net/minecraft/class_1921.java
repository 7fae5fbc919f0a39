// Stand-in for Minecraft's RenderLayer (host, not rebuilt).
package net.minecraft;

/** A render layer: how vertices are drawn and with which texture. */
public final class class_1921 {
    /**
     * Only the texture; no drawing state, unlike Minecraft.
     */
    private final class_2960 texture;

    private class_1921(class_2960 texture) { this.texture = texture; }

    /** The cutout entity layer of a texture. */
    public static class_1921 method_23578(class_2960 texture) { return new class_1921(texture); }
}
