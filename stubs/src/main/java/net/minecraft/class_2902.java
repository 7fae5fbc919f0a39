// Stand-in for Minecraft's Heightmap (host, not rebuilt).
package net.minecraft;

/** Column heights. */
public final class class_2902 {
    private class_2902() {}

    /** Which blocks count for a column height; here every non-air block counts. */
    public enum class_2903 {
        field_13197, field_13202
    }
}
