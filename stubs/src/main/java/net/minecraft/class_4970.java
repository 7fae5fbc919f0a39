// Stand-in for Minecraft's AbstractBlock (host, not rebuilt).
package net.minecraft;

/** The settings every block is made with. */
public abstract class class_4970 {
    protected final class_2251 field_23155;

    protected class_4970(class_2251 settings) {
        this.field_23155 = settings;
    }

    /** Block settings: air, opacity and strength. */
    public static class class_2251 {
        boolean air;
        boolean opaque = true;
        float hardness;

        public static class_2251 method_9637() { return new class_2251(); }

        /** A copy of that block's settings. */
        public static class_2251 method_9630(class_4970 block) {
            class_2251 s = new class_2251();
            s.air = block.field_23155.air;
            s.opaque = block.field_23155.opaque;
            s.hardness = block.field_23155.hardness;
            return s;
        }

        public class_2251 method_22488() {
            opaque = false;
            return this;
        }

        public class_2251 method_26250() {
            air = true;
            opaque = false;
            return this;
        }

        public class_2251 method_9632(float strength) {
            // Only hardness is set; the game also sets blast resistance to the same value.
            hardness = strength;
            return this;
        }
    }
}
