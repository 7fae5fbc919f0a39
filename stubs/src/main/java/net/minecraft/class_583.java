// Stand-in for Minecraft's EntityModel (host, not rebuilt).
package net.minecraft;

/** An entity's model. */
public abstract class class_583<T extends class_1297> {}
