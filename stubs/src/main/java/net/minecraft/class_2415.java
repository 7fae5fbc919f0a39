// Stand-in for Minecraft's BlockMirror (host, not rebuilt).
package net.minecraft;

/** A mirror across the X or Z axis. */
public enum class_2415 {
    field_11302(null), field_11300(class_2350.class_2351.field_11051), field_11301(class_2350.class_2351.field_11048);

    private final class_2350.class_2351 axis;

    class_2415(class_2350.class_2351 axis) {
        this.axis = axis;
    }

    /** The rotation that mirrors a facing: a half turn for facings along the mirrored axis. */
    public class_2470 method_10345(class_2350 direction) {
        return direction.method_10166() == axis ? class_2470.field_11464 : class_2470.field_11467;
    }
}
