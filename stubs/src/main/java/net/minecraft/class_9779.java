// Stand-in for Minecraft's RenderTickCounter (host, not rebuilt).
package net.minecraft;

/** The frame's timing, handed to HUD callbacks. */
public interface class_9779 {}
