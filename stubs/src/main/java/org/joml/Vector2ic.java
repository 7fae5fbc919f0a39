// Stand-in for JOML's Vector2ic, which the game brings with it (host, not rebuilt).
package org.joml;

/** A read-only integer 2D vector. */
public interface Vector2ic {
    int x();

    int y();
}
