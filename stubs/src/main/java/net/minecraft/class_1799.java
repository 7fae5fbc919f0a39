// Stand-in for Minecraft's ItemStack (host, not rebuilt).
package net.minecraft;

/** A count of one item; empty when the item is air or the count is 0. */
public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799((class_1792) null, 0);
    private final class_1792 item;
    private int count;

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    public boolean method_7960() {
        return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0;
    }

    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }

    public int method_7947() { return method_7960() ? 0 : count; }

    public void method_7939(int count) {
        if (this != field_8037) this.count = count;
    }

    public void method_7933(int amount) { method_7939(count + amount); }

    public void method_7934(int amount) { method_7933(-amount); }

    public int method_7914() { return item == null ? 64 : item.method_7882(); }

    public class_1799 method_7972() { return method_7960() ? field_8037 : new class_1799(item, count); }

    public class_1799 method_46651(int count) { return method_7960() ? field_8037 : new class_1799(item, count); }

    /** Same item (no data components are kept here, so the item decides). */
    public static boolean method_31577(class_1799 a, class_1799 b) {
        // Components are never compared here, unlike Minecraft, so stacks that differ only in name
        // or data still merge.
        return a.method_7909() == b.method_7909() && (a.method_7960() == b.method_7960());
    }

    @Override public String toString() { return method_7947() + " " + method_7909(); }
}
