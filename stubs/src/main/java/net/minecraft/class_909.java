// Stand-in for Minecraft's MobEntityRenderer (host, not rebuilt).
package net.minecraft;

/** Draws mobs with a model. */
public abstract class class_909<T extends class_1308, M extends class_583<T>> extends class_922<T, M> {
    protected class_909(class_5617.class_5618 context, M model, float shadowRadius) {
        super(context, model, shadowRadius);
    }
}
