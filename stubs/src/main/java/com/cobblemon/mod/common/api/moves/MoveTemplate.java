// Stand-in for Cobblemon's MoveTemplate (host, not rebuilt).
package com.cobblemon.mod.common.api.moves;

import net.minecraft.class_2561;

/** A move of the host data: its id and display name. */
public record MoveTemplate(String getName, String displayName) {
    public class_2561 getDisplayName() { return class_2561.method_43470(displayName); }

    public Move create() { return new Move(this); }
}
