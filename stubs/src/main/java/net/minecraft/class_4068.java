// Stand-in for Minecraft's Drawable (host, not rebuilt).
package net.minecraft;

/** Something that draws itself each frame. */
public interface class_4068 {
    void method_25394(class_332 context, int mouseX, int mouseY, float delta);
}
