// Stand-in for Cobblemon's ElementalType (host, not rebuilt).
package com.cobblemon.mod.common.api.types;

import net.minecraft.class_2561;

/** A Pokémon type, named in lower case as in the species data. */
public record ElementalType(String getName) {
    /** The capitalised name, e.g. "Fire". */
    public class_2561 getDisplayName() { return class_2561.method_43470(Character.toUpperCase(getName.charAt(0)) + getName.substring(1)); }
}
