// Stand-in for Minecraft's PlayerEntityModel (host, not rebuilt).
package net.minecraft;

/** The player model, with wide or thin (slim) arms. */
public class class_591<T extends class_1309> extends class_572<T> {
    private final boolean thinArms;

    public class_591(class_630 root, boolean thinArms) {
        super(root);
        // The game also looks up the sleeve, jacket and pants parts; this stub does not.
        this.thinArms = thinArms;
    }
}
