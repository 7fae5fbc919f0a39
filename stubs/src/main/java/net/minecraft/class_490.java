// Stand-in for Minecraft's InventoryScreen (host, not rebuilt).
package net.minecraft;

/** The player inventory screen; only its entity preview is used. */
public class class_490 {
    /** Draws a living entity in a box facing the pointer; entity models are not rasterised. */
    public static void method_2486(class_332 context, int x1, int y1, int x2, int y2, int size, float offset,
                                   float mouseX, float mouseY, class_1309 entity) {}
}
