// Stand-in for Minecraft's Packet (host, not rebuilt).
package net.minecraft;

/** A packet to clients. */
public interface class_2596 {}
