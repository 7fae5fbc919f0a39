// Stand-in for Minecraft's Item (host, not rebuilt).
package net.minecraft;

/** An item kind; its id is its item-registry id. */
public class class_1792 implements class_1935 {
    private final int maxCount;

    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxCount;
    }

    @Override public class_1792 method_8389() { return this; }

    public int method_7882() { return maxCount; }

    public class_1799 method_7854() { return new class_1799(this); }

    @Override public String toString() { return String.valueOf(class_7923.field_41178.method_10221(this)); }

    /** Item settings: the stack size. */
    public static class class_1793 {
        private int maxCount = 64;

        public class_1793 method_7889(int maxCount) {
            if (maxCount < 1 || maxCount > 99) throw new IllegalArgumentException("Item max count must be 1..99");
            this.maxCount = maxCount;
            return this;
        }
    }
}
