// Stand-in for Minecraft's NbtString (host, not rebuilt).
package net.minecraft;

/** A string NBT value. */
public final class class_2519 implements class_2520 {
    private final String value;

    private class_2519(String value) {
        this.value = value;
    }

    public static class_2519 method_23256(String value) {
        if (value == null) throw new NullPointerException("Null string not allowed");
        return new class_2519(value);
    }

    @Override public byte method_10711() { return field_33258; }

    @Override public class_2519 method_10707() { return this; }

    /** The raw string. */
    public String method_10714() { return value; }

    /** Quotes a string as SNBT writes it: double quotes unless the text holds one. */
    static String quote(String s) {
        // When the text holds both quote kinds, this stub always uses double quotes; Minecraft
        // uses the kind opposite the first quote character in the text.
        char q = s.indexOf('"') >= 0 && s.indexOf('\'') < 0 ? '\'' : '"';
        StringBuilder out = new StringBuilder().append(q);
        for (char c : s.toCharArray()) {
            if (c == '\\' || c == q) out.append('\\');
            out.append(c);
        }
        return out.append(q).toString();
    }

    @Override public boolean equals(Object o) { return o instanceof class_2519 s && s.value.equals(value); }

    @Override public int hashCode() { return value.hashCode(); }

    @Override public String toString() { return quote(value); }
}
