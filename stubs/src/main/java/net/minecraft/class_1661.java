// Stand-in for Minecraft's PlayerInventory (host, not rebuilt).
package net.minecraft;

/** The 36 main slots (0..8 the hotbar), the off hand and the selected hotbar slot. */
public class class_1661 {
    public final class_2371<class_1799> field_7547 = class_2371.method_10213(36, class_1799.field_8037);
    public final class_2371<class_1799> field_7544 = class_2371.method_10213(1, class_1799.field_8037);
    public int field_7545;

    public class_1799 method_7391() { return field_7547.get(field_7545); }

    /** The first empty main slot, or -1. */
    public int method_7376() {
        for (int i = 0; i < field_7547.size(); i++) if (field_7547.get(i).method_7960()) return i;
        return -1;
    }

    /**
     * Adds the stack: first onto the selected stack, the off hand and the main stacks of the same
     * item and components, then into empty main slots. The added count is taken from the stack;
     * true when all of it went in.
     */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) return false;
        merge(stack, field_7547, field_7545);
        merge(stack, field_7544, 0);
        for (int i = 0; i < field_7547.size() && !stack.method_7960(); i++) merge(stack, field_7547, i);
        for (int i = 0; i < field_7547.size() && !stack.method_7960(); i++) {
            if (!field_7547.get(i).method_7960()) continue;
            int moved = Math.min(stack.method_7947(), stack.method_7914());
            field_7547.set(i, stack.method_7972().method_46651(moved));
            stack.method_7934(moved);
        }
        return stack.method_7960();
    }

    private static void merge(class_1799 stack, class_2371<class_1799> list, int slot) {
        class_1799 target = list.get(slot);
        if (stack.method_7960() || target.method_7960() || !class_1799.method_31577(target, stack)) return;
        int moved = Math.min(stack.method_7947(), Math.max(0, target.method_7914() - target.method_7947()));
        target.method_7933(moved);
        stack.method_7934(moved);
    }
}
