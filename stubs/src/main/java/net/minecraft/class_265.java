// Stand-in for Minecraft's VoxelShape (host, not rebuilt).
package net.minecraft;

/** A box inside a block, in block units (0..1). */
public final class class_265 {
    /**
     * Holds a single box; Minecraft's VoxelShape can be a union of boxes, so shapes such as stairs
     * have no counterpart here.
     */
    private final double minX, minY, minZ, maxX, maxY, maxZ;

    class_265(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    boolean isFullCube() { return minX <= 0 && minY <= 0 && minZ <= 0 && maxX >= 1 && maxY >= 1 && maxZ >= 1; }

    /** True when the box reaches that face and covers all of it. */
    boolean coversFace(class_2350 side) {
        boolean spansX = minX <= 0 && maxX >= 1, spansY = minY <= 0 && maxY >= 1, spansZ = minZ <= 0 && maxZ >= 1;
        return switch (side) {
            case field_11033 -> minY <= 0 && spansX && spansZ;
            case field_11036 -> maxY >= 1 && spansX && spansZ;
            case field_11043 -> minZ <= 0 && spansX && spansY;
            case field_11035 -> maxZ >= 1 && spansX && spansY;
            case field_11039 -> minX <= 0 && spansY && spansZ;
            case field_11034 -> maxX >= 1 && spansY && spansZ;
        };
    }

    @Override public String toString() { return "Box[" + minX + ", " + minY + ", " + minZ + " -> " + maxX + ", " + maxY + ", " + maxZ + "]"; }
}
