// Stand-in for Minecraft's NbtCompound (host, not rebuilt).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * An NBT compound: named values. Getters answer 0, "", false or an empty value when the key is
 * missing or holds another type. {@code toString()} is SNBT that {@link class_2522} reads back.
 */
public final class class_2487 implements class_2520 {
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    /**
     * Insertion order is kept here, so toString lists keys in the order they were put, unlike
     * Minecraft's compound, which keeps its entries in a hash map.
     */
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public class_2487() {}

    @Override public byte method_10711() { return field_33260; }

    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        entries.forEach((k, v) -> copy.entries.put(k, v.method_10707()));
        return copy;
    }

    @Override public class_2487 method_10707() { return method_10553(); }

    public class_2520 method_10566(String key, class_2520 value) {
        if (value == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return entries.put(key, value);
    }

    public boolean method_10545(String key) { return entries.containsKey(key); }

    /** True when the key holds that type (99: any number). */
    public boolean method_10573(String key, int type) {
        class_2520 v = entries.get(key);
        return v != null && (v.method_10711() == type || type == 99 && v instanceof class_2514);
    }

    public void method_10551(String key) { entries.remove(key); }

    public void method_10567(String key, byte v) { entries.put(key, new class_2514(field_33251, v)); }

    public void method_10569(String key, int v) { entries.put(key, new class_2514(field_33253, v)); }

    public void method_10548(String key, float v) { entries.put(key, new class_2514(field_33255, v)); }

    public void method_10556(String key, boolean v) { method_10567(key, (byte) (v ? 1 : 0)); }

    public void method_10582(String key, String v) { entries.put(key, class_2519.method_23256(v)); }

    public void method_10539(String key, int[] v) { entries.put(key, new class_2495(v)); }

    public void method_10572(String key, List<Integer> v) {
        method_10539(key, v.stream().mapToInt(Integer::intValue).toArray());
    }

    /** Stores a UUID as four ints, most significant first. */
    public void method_25927(String key, UUID id) {
        long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
        method_10539(key, new int[] {(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo});
    }

    public boolean method_25928(String key) {
        return entries.get(key) instanceof class_2495 a && a.method_10588().length == 4;
    }

    public UUID method_25926(String key) {
        if (!method_25928(key)) throw new IllegalArgumentException("Expected UUID-Tag to be of type IntArray with length 4");
        int[] a = ((class_2495) entries.get(key)).method_10588();
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    private class_2514 number(String key) { return entries.get(key) instanceof class_2514 n ? n : null; }

    public byte method_10571(String key) { var n = number(key); return n == null ? 0 : n.method_10698(); }

    public int method_10550(String key) { var n = number(key); return n == null ? 0 : n.method_10701(); }

    public float method_10583(String key) { var n = number(key); return n == null ? 0 : n.method_10700(); }

    public boolean method_10577(String key) { return method_10571(key) != 0; }

    public String method_10558(String key) { return entries.get(key) instanceof class_2519 s ? s.method_10714() : ""; }

    public int[] method_10561(String key) { return entries.get(key) instanceof class_2495 a ? a.method_10588() : new int[0]; }

    public class_2487 method_10562(String key) { return entries.get(key) instanceof class_2487 c ? c : new class_2487(); }

    @Override public boolean equals(Object o) { return o instanceof class_2487 c && c.entries.equals(entries); }

    @Override public int hashCode() { return entries.hashCode(); }

    @Override public String toString() {
        StringBuilder out = new StringBuilder("{");
        for (var e : entries.entrySet()) {
            if (out.length() > 1) out.append(',');
            String k = e.getKey();
            out.append(SIMPLE_KEY.matcher(k).matches() ? k : class_2519.quote(k)).append(':').append(e.getValue());
        }
        return out.append('}').toString();
    }
}
