// Stand-in for Minecraft's RecipeEntry (host, not rebuilt).
package net.minecraft;

/** A recipe with its id; the value is the recipe as read from its data file. */
public record class_8786<T>(class_2960 comp_1932, T comp_1933) {}
