// Stand-in for Minecraft's Element (host, not rebuilt).
package net.minecraft;

/** Something on a screen that takes pointer and key input; by default it handles none. */
public interface class_364 {
    default void method_16014(double x, double y) {}

    default boolean method_25402(double x, double y, int button) { return false; }

    default boolean method_25406(double x, double y, int button) { return false; }

    default boolean method_25403(double x, double y, int button, double deltaX, double deltaY) { return false; }

    default boolean method_25401(double x, double y, double horizontal, double vertical) { return false; }

    default boolean method_25404(int keyCode, int scanCode, int modifiers) { return false; }

    default boolean method_25405(double x, double y) { return false; }

    /**
     * In the game both focus methods are abstract; these defaults ignore the focus and always
     * report unfocused.
     */
    default void method_25365(boolean focused) {}

    default boolean method_25370() { return false; }
}
