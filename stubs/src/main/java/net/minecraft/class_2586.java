// Stand-in for Minecraft's BlockEntity (host, not rebuilt).
package net.minecraft;

/** Data kept with one placed block. */
public abstract class class_2586 {
    private final class_2591<?> type;
    protected final class_2338 field_11867;
    protected class_1937 field_11863;
    private class_2680 cachedState;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.type = type;
        this.field_11867 = pos;
        this.cachedState = state;
    }

    public class_2338 method_11016() { return field_11867; }

    public class_2591<?> method_11017() { return type; }

    public class_2680 method_11010() { return cachedState; }

    void setCachedState(class_2680 state) { this.cachedState = state; }

    public void method_31662(class_1937 world) { this.field_11863 = world; }

    /** Marks the block entity as changed since the last save (saving is the host's business). */
    public void method_5431() {}

    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {}

    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {}

    /** The data a client gets with the chunk; none unless a subclass says. */
    public class_2487 method_16887(class_7225.class_7874 registries) { return new class_2487(); }

    /** Everything {@link #method_11007} writes. */
    public final class_2487 method_38244(class_7225.class_7874 registries) {
        class_2487 nbt = new class_2487();
        method_11007(nbt, registries);
        return nbt;
    }

    /** The packet that updates clients after a change, or null for none. */
    public class_2596 method_38235() { return null; }
}
