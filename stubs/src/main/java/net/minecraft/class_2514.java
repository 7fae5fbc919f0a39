// Stand-in for Minecraft's AbstractNbtNumber (host, not rebuilt).
package net.minecraft;

/** A numeric NBT value of one of the six number types (byte, short, int, long, float, double). */
public final class class_2514 implements class_2520 {
    private final byte type;
    private final Number value;

    class_2514(byte type, Number value) {
        this.type = type;
        this.value = value;
    }

    @Override public byte method_10711() { return type; }

    @Override public class_2514 method_10707() { return this; }

    /**
     * Number.intValue truncates floats and doubles toward zero, so -1.5 gives -1; Minecraft's
     * float and double tags floor them, giving -2.
     */
    public int method_10701() { return value.intValue(); }

    public float method_10700() { return value.floatValue(); }

    public byte method_10698() { return value.byteValue(); }

    @Override public boolean equals(Object o) { return o instanceof class_2514 n && n.type == type && n.value.equals(value); }

    @Override public int hashCode() { return 31 * type + value.hashCode(); }

    @Override public String toString() {
        return switch (type) {
            case field_33251 -> value + "b";
            case field_33252 -> value + "s";
            case field_33254 -> value + "L";
            case field_33255 -> value + "f";
            case field_33256 -> value + "d";
            default -> value.toString();
        };
    }
}
