// Stand-in for Minecraft's EntityModelLayers (host, not rebuilt).
package net.minecraft;

/** The game's entity model layers the project uses. */
public final class class_5602 {
    public static final class_5601 field_27577 = new class_5601(class_2960.method_60655("minecraft", "player"), "main");

    private class_5602() {}
}
