// Stand-in for Minecraft's PlayerSkinDrawer (host, not rebuilt).
package net.minecraft;

/** Draws a player's face from a skin texture; textures are not rasterised. */
public final class class_7532 {
    private class_7532() {}

    public static void method_44443(class_332 context, class_2960 texture, int x, int y, int size) {
        // Draws only the face square, unlike Minecraft, which by default also draws the hat layer
        // over it.
        context.method_25293(texture, x, y, size, size, 8.0F, 8.0F, 8, 8, 64, 64);
    }
}
