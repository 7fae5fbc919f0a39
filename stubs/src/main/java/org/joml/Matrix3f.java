// Stand-in for JOML's Matrix3f, which the game brings with it (host, not rebuilt).
package org.joml;

/** A 3x3 float matrix (a pose's normal matrix), starting as identity. */
public class Matrix3f {
    private final float[] m = {1, 0, 0, 0, 1, 0, 0, 0, 1};

    public Matrix3f() {}

    public Matrix3f(Matrix3f source) { set(source); }

    public Matrix3f set(Matrix3f source) {
        System.arraycopy(source.m, 0, m, 0, 9);
        return this;
    }
}
