// Stand-in for Cobblemon's Move (host, not rebuilt).
package com.cobblemon.mod.common.api.moves;

import net.minecraft.class_2561;

/** A move a Pokémon knows. */
public record Move(MoveTemplate template) {
    public String getName() { return template.getName(); }

    public class_2561 getDisplayName() { return template.getDisplayName(); }
}
