// Stand-in for Minecraft's RotationAxis (host, not rebuilt).
package net.minecraft;

import org.joml.Quaternionf;

/** An axis that turns an angle into a rotation about it. */
@FunctionalInterface
public interface class_7833 {
    class_7833 field_40716 = radians -> new Quaternionf().rotationY(radians);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) { return rotation((float) Math.toRadians(degrees)); }
}
