// Stand-in for JOML's Quaternionf, which the game brings with it (host, not rebuilt).
package org.joml;

/** A rotation as a unit quaternion, starting as no rotation. */
public class Quaternionf {
    public float x, y, z, w = 1;

    /** Sets this to a rotation of angle radians about the y axis. */
    public Quaternionf rotationY(float angle) {
        x = 0;
        y = (float) Math.sin(angle / 2);
        z = 0;
        w = (float) Math.cos(angle / 2);
        return this;
    }
}
