// Stand-in for Minecraft's WorldAccess (host, not rebuilt).
package net.minecraft;

/** A world that blocks may change. */
public interface class_1936 extends class_4538 {
    boolean method_8652(class_2338 pos, class_2680 state, int flags);
}
