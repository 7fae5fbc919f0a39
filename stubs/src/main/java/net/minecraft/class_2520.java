// Stand-in for Minecraft's NbtElement (host, not rebuilt).
package net.minecraft;

/** One NBT value; {@code toString()} gives its SNBT text. */
public interface class_2520 {
    /**
     * Minecraft also defines ids 0, 7 and 12, absent here.
     */
    byte field_33251 = 1, field_33252 = 2, field_33253 = 3, field_33254 = 4, field_33255 = 5, field_33256 = 6,
            field_33258 = 8, field_33259 = 9, field_33260 = 10, field_33261 = 11;

    /** The NBT type id. */
    byte method_10711();

    /** A deep copy. */
    class_2520 method_10707();
}
