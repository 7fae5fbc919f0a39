// Stand-in for Minecraft's BlockRotation (host, not rebuilt).
package net.minecraft;

/** A quarter-turn rotation about the vertical axis. */
public enum class_2470 {
    field_11467, field_11463, field_11464, field_11465;

    public class_2350 method_10503(class_2350 direction) {
        if (direction.method_10166() == class_2350.class_2351.field_11052) return direction;
        // The constants turn 0, 1, 2 and 3 quarters clockwise: that is 0, 3, 2 and 1 counterclockwise.
        for (int i = 0; i < (4 - ordinal()) % 4; i++) direction = direction.method_10160();
        return direction;
    }
}
