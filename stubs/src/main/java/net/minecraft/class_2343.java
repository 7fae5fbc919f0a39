// Stand-in for Minecraft's BlockEntityProvider (host, not rebuilt).
package net.minecraft;

/** A block that has a block entity. */
public interface class_2343 {
    class_2586 method_10123(class_2338 pos, class_2680 state);
}
