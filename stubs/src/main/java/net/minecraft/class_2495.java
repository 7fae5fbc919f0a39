// Stand-in for Minecraft's NbtIntArray (host, not rebuilt).
package net.minecraft;

import java.util.Arrays;

/** An int-array NBT value. */
public final class class_2495 implements class_2520 {
    private final int[] value;

    public class_2495(int[] value) {
        // This stub clones the array here and in method_10588; Minecraft's tag keeps and returns
        // the caller's array itself.
        this.value = value.clone();
    }

    public int[] method_10588() { return value.clone(); }

    @Override public byte method_10711() { return field_33261; }

    @Override public class_2495 method_10707() { return new class_2495(value); }

    @Override public boolean equals(Object o) { return o instanceof class_2495 a && Arrays.equals(a.value, value); }

    @Override public int hashCode() { return Arrays.hashCode(value); }

    @Override public String toString() {
        StringBuilder out = new StringBuilder("[I;");
        for (int i = 0; i < value.length; i++) out.append(i == 0 ? "" : ",").append(value[i]);
        return out.append(']').toString();
    }
}
