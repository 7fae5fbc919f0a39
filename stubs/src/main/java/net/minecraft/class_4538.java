// Stand-in for Minecraft's WorldView (host, not rebuilt).
package net.minecraft;

/** A view of a world's blocks. */
public interface class_4538 extends class_1922 {}
