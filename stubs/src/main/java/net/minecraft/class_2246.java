// Stand-in for Minecraft's Blocks (host, not rebuilt).
package net.minecraft;

/** The vanilla blocks the mod names, looked up in the block registry (see class_7923). */
public final class class_2246 {
    /**
     * Looked up, not registered as in Minecraft.
     */
    public static final class_2248 field_10124 = class_7923.field_41175.method_10223(class_2960.method_60654("air"));
    public static final class_2248 field_9975 = class_7923.field_41175.method_10223(class_2960.method_60654("oak_planks"));

    private class_2246() {}
}
