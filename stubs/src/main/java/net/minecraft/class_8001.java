// Stand-in for Minecraft's HoveredTooltipPositioner (host, not rebuilt).
package net.minecraft;

import org.joml.Vector2i;
import org.joml.Vector2ic;

/** Puts a tooltip up and right of the pointer, moved back inside the screen when it overflows. */
public final class class_8001 implements class_8000 {
    public static final class_8000 field_41687 = new class_8001();

    private class_8001() {}

    @Override public Vector2ic method_47944(int screenWidth, int screenHeight, int x, int y, int width, int height) {
        int left = x + 12;
        int top = y - 12;
        if (left + width > screenWidth) left = Math.max(x - 24 - width, 4);
        if (top + height + 3 > screenHeight) top = screenHeight - height - 3;
        return new Vector2i(left, top);
    }
}
