// Stand-in for Cobblemon's EvolutionCompleteEvent (host, not rebuilt).
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

/** Posted after a Pokémon has evolved. */
public record EvolutionCompleteEvent(Pokemon getPokemon) {}
