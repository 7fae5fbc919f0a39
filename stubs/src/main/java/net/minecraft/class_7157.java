// Stand-in for Minecraft's CommandRegistryAccess (host, not rebuilt).
package net.minecraft;

/** The registries command arguments may look things up in. */
public interface class_7157 {}
