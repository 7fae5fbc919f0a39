// Stand-in for Minecraft's BipedEntityModel (host, not rebuilt).
package net.minecraft;

/** A two-legged model built from its root part. */
public class class_572<T extends class_1309> extends class_583<T> {
    protected final class_630 root;

    /**
     * Keeps only the root; the game also looks up the head, body, arm and leg parts.
     */
    public class_572(class_630 root) { this.root = root; }
}
