// Stand-in for Minecraft's DefaultedList (host, not rebuilt).
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** A fixed-size list filled with a default element; null is refused. */
public final class class_2371<E> extends AbstractList<E> {
    /**
     * clear() throws here; Minecraft's DefaultedList refills every slot with the default.
     */
    private final List<E> items;

    private class_2371(List<E> items) {
        this.items = items;
    }

    public static <E> class_2371<E> method_10213(int size, E defaultValue) {
        Objects.requireNonNull(defaultValue);
        return new class_2371<>(new ArrayList<>(Collections.nCopies(size, defaultValue)));
    }

    @Override public E get(int index) { return items.get(index); }

    @Override public E set(int index, E element) { return items.set(index, Objects.requireNonNull(element)); }

    @Override public int size() { return items.size(); }
}
