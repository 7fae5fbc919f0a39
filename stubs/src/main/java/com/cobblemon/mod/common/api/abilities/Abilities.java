// Stand-in for Cobblemon's Abilities (host, not rebuilt).
package com.cobblemon.mod.common.api.abilities;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;

import java.util.Locale;

/** The abilities some species of the host data can have. */
public final class Abilities {
    private Abilities() {}

    /** The ability of that id (case-insensitive, "cobblemon:" allowed), or null when no species has it. */
    public static AbilityTemplate get(String name) {
        String key = name.toLowerCase(Locale.ROOT).replace("cobblemon:", "");
        // Knows only abilities that species list, unlike Cobblemon's full ability registry.
        return PokemonSpecies.INSTANCE.getSpecies().stream().anyMatch(s -> s.getAbilities().contains(key))
                ? new AbilityTemplate(key) : null;
    }
}
