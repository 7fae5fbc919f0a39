// Stand-in for Minecraft's TrackedData (host, not rebuilt).
package net.minecraft;

/** A tracked data key: its index in the tracker and its value kind. */
public record class_2940<T>(int method_12713, class_2941<T> method_12712) {}
