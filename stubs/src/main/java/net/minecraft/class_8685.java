// Stand-in for Minecraft's SkinTextures (host, not rebuilt).
package net.minecraft;

/** A player's skin: the texture it is drawn with. */
public record class_8685(class_2960 comp_1626) {}
