// Stand-in for Cobblemon's BattlePokemon (host, not rebuilt).
package com.cobblemon.mod.common.battles.pokemon;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.pokemon.Pokemon;

/** A Pokémon taking part in a battle, with the actor it fights for. */
public record BattlePokemon(Pokemon getOriginalPokemon, BattleActor getActor) {}
