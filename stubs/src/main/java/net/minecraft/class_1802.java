// Stand-in for Minecraft's Items (host, not rebuilt).
package net.minecraft;

/** The vanilla items the mod names, looked up in the item registry. */
public final class class_1802 {
    public static final class_1792 field_8162 = get("air");
    public static final class_1792 field_8106 = get("chest");
    public static final class_1792 field_8674 = get("writable_book");
    public static final class_1792 field_8371 = get("iron_sword");
    public static final class_1792 field_8687 = get("emerald");
    public static final class_1792 field_8862 = get("golden_helmet");
    public static final class_1792 field_8557 = get("clock");
    public static final class_1792 field_8529 = get("book");
    public static final class_1792 field_8802 = get("diamond_sword");
    public static final class_1792 field_8448 = get("name_tag");
    public static final class_1792 field_8895 = get("map");
    public static final class_1792 field_8137 = get("nether_star");
    public static final class_1792 field_27063 = get("amethyst_shard");
    public static final class_1792 field_8287 = get("experience_bottle");

    private class_1802() {}

    private static class_1792 get(String id) {
        class_2960 key = class_2960.method_60654(id);
        // An absent id throws here; Minecraft's Items registers each item itself instead of
        // looking it up.
        if (!class_7923.field_41178.method_10250(key)) throw new IllegalStateException("Item " + key + " missing from hostdata/minecraft/items.txt");
        return class_7923.field_41178.method_10223(key);
    }
}
