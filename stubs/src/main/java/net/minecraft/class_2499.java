// Stand-in for Minecraft's NbtList (host, not rebuilt).
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** An NBT list whose elements all have one type. */
public final class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> items = new ArrayList<>();

    @Override public byte method_10711() { return field_33259; }

    /** The element type, 0 while empty. */
    public byte method_10601() { return items.isEmpty() ? 0 : items.get(0).method_10711(); }

    @Override public class_2499 method_10707() {
        class_2499 copy = new class_2499();
        for (class_2520 e : items) copy.items.add(e.method_10707());
        return copy;
    }

    @Override public class_2520 get(int index) { return items.get(index); }

    @Override public int size() { return items.size(); }

    @Override public class_2520 set(int index, class_2520 element) {
        check(element, 1);
        return items.set(index, element);
    }

    @Override public void add(int index, class_2520 element) {
        check(element, 0);
        items.add(index, element);
    }

    @Override public class_2520 remove(int index) { return items.remove(index); }

    private void check(class_2520 element, int ownSlots) {
        // With ownSlots 1, set may swap the only element for one of another type; Minecraft's list
        // keeps its element type while it holds elements and refuses that.
        if (items.size() > ownSlots && element.method_10711() != method_10601())
            throw new UnsupportedOperationException("Trying to add tag of type " + element.method_10711() + " to list of " + method_10601());
    }

    @Override public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) out.append(i == 0 ? "" : ",").append(items.get(i));
        return out.append(']').toString();
    }
}
