// Stand-in for Minecraft's OrderedText (host, not rebuilt).
package net.minecraft;

/** One laid-out line of text, ready to draw. */
public record class_5481(class_2561 text) {}
