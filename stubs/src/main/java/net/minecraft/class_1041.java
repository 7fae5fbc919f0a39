// Stand-in for Minecraft's Window (host, not rebuilt).
package net.minecraft;

/** The game window at its default 854x480 size, scaled by the largest GUI scale that still fits 320x240. */
public final class class_1041 {
    private static final int WIDTH = 854;
    private static final int HEIGHT = 480;

    private static int scale() {
        int scale = 1;
        while (WIDTH / (scale + 1) >= 320 && HEIGHT / (scale + 1) >= 240) scale++;
        return scale;
    }

    public int method_4486() { return -Math.floorDiv(-WIDTH, scale()); }

    public int method_4502() { return -Math.floorDiv(-HEIGHT, scale()); }
}
