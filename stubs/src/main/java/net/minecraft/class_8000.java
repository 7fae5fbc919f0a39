// Stand-in for Minecraft's TooltipPositioner (host, not rebuilt).
package net.minecraft;

import org.joml.Vector2ic;

/** Places a tooltip box of the given size for a pointer at (x, y). */
@FunctionalInterface
public interface class_8000 {
    Vector2ic method_47944(int screenWidth, int screenHeight, int x, int y, int width, int height);
}
