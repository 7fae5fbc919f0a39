// Stand-in for Minecraft's RegistryWrapper (host, not rebuilt).
package net.minecraft;

/** Registry views; only the lookup type is used by the callers. */
public interface class_7225 {
    /** The set of registries handed to NBT and codecs. */
    interface class_7874 {}
}
