// Stand-in for Cobblemon's Moves (host, not rebuilt).
package com.cobblemon.mod.common.api.moves;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;

import java.util.Locale;

/** The moves of the host data. */
public final class Moves {
    private Moves() {}

    /** The move of that id (case-insensitive, "cobblemon:" allowed), or null when unknown. */
    public static MoveTemplate getByName(String name) {
        String key = name.toLowerCase(Locale.ROOT).replace("cobblemon:", "");
        var moves = PokemonSpecies.hostData().getAsJsonObject("moves");
        return moves.has(key) ? new MoveTemplate(key, moves.get(key).getAsString()) : null;
    }
}
