// Stand-in for Minecraft's EntityHitResult (host, not rebuilt).
package net.minecraft;

/** A click that hit an entity. */
public class class_3966 {
    private final class_1297 entity;

    /**
     * Keeps no hit position, unlike the game, which takes the entity's position.
     */
    public class_3966(class_1297 entity) {
        this.entity = entity;
    }

}
