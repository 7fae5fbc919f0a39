// Stand-in for Minecraft's EntityAttribute (host, not rebuilt).
package net.minecraft;

/** A numeric entity attribute with its default value. */
public record class_1320(String method_26830, double method_6194) {}
