// Stand-in for Minecraft's BlockEntityUpdateS2CPacket (host, not rebuilt).
package net.minecraft;

/** A block entity's client data at its position. */
public final class class_2622 implements class_2596 {
    private final class_2338 pos;
    private final class_2487 nbt;

    private class_2622(class_2338 pos, class_2487 nbt) {
        this.pos = pos;
        this.nbt = nbt;
    }

    public static class_2622 method_38585(class_2586 blockEntity) {
        return new class_2622(blockEntity.method_11016(), blockEntity.method_16887(class_5455.field_26733));
    }

}
