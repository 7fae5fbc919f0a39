// Stand-in for Minecraft's DynamicRegistryManager (host, not rebuilt).
package net.minecraft;

/** The server's registries as handed to NBT and packet codecs. */
public interface class_5455 extends class_7225.class_7874 {
    class_5455 field_26733 = new class_5455() {};
}
