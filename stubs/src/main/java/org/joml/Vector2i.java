// Stand-in for JOML's Vector2i, which the game brings with it (host, not rebuilt).
package org.joml;

/** An integer 2D vector. */
public class Vector2i implements Vector2ic {
    public int x, y;

    public Vector2i(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override public int x() { return x; }

    @Override public int y() { return y; }
}
