// Stand-in for JOML's Matrix4f, which the game brings with it (host, not rebuilt).
package org.joml;

/** A 4x4 float matrix, column-major, starting as identity. */
public class Matrix4f {
    private final float[] m = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    public Matrix4f() {}

    public Matrix4f(Matrix4f source) { set(source); }

    public Matrix4f set(Matrix4f source) {
        System.arraycopy(source.m, 0, m, 0, 16);
        return this;
    }

    public Matrix4f translate(float x, float y, float z) {
        for (int r = 0; r < 4; r++) m[12 + r] += m[r] * x + m[4 + r] * y + m[8 + r] * z;
        return this;
    }

    public Matrix4f scale(float x, float y, float z) {
        for (int r = 0; r < 4; r++) {
            m[r] *= x;
            m[4 + r] *= y;
            m[8 + r] *= z;
        }
        return this;
    }

    /** Multiplies by the rotation the unit quaternion describes. */
    public Matrix4f rotate(Quaternionf q) {
        float x = q.x, y = q.y, z = q.z, w = q.w;
        float[] rot = {
            1 - 2 * (y * y + z * z), 2 * (x * y + z * w), 2 * (x * z - y * w),
            2 * (x * y - z * w), 1 - 2 * (x * x + z * z), 2 * (y * z + x * w),
            2 * (x * z + y * w), 2 * (y * z - x * w), 1 - 2 * (x * x + y * y)};
        float[] old = m.clone();
        for (int c = 0; c < 3; c++)
            for (int r = 0; r < 4; r++)
                m[c * 4 + r] = old[r] * rot[c * 3] + old[4 + r] * rot[c * 3 + 1] + old[8 + r] * rot[c * 3 + 2];
        return this;
    }
}
