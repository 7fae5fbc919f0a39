// Stand-in for Minecraft's Vec3d (host, not rebuilt).
package net.minecraft;

/** A point or vector. */
public class class_243 {
    public final double field_1352;
    public final double field_1351;
    public final double field_1350;

    public class_243(double x, double y, double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }

    /** The unit vector looking along that pitch and yaw, in degrees. */
    public static class_243 method_1030(float pitch, float yaw) {
        // Exact double trigonometry here; Minecraft uses float sine-table lookups, so results
        // differ slightly.
        double f = Math.cos(-yaw * Math.PI / 180 - Math.PI);
        double g = Math.sin(-yaw * Math.PI / 180 - Math.PI);
        double h = -Math.cos(-pitch * Math.PI / 180);
        double i = Math.sin(-pitch * Math.PI / 180);
        return new class_243(g * h, i, f * h);
    }

    public class_243 method_1021(double factor) {
        return new class_243(field_1352 * factor, field_1351 * factor, field_1350 * factor);
    }

    @Override public String toString() { return "(" + field_1352 + ", " + field_1351 + ", " + field_1350 + ")"; }
}
