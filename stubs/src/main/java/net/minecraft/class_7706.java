// Stand-in for Minecraft's ItemGroups (host, not rebuilt).
package net.minecraft;

/** The creative tabs the mod adds to, by id. */
public final class class_7706 {
    public static final class_2960 field_40197 = class_2960.method_60654("functional_blocks");

    private class_7706() {}
}
