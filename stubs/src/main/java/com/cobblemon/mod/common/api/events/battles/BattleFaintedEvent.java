// Stand-in for Cobblemon's BattleFaintedEvent (host, not rebuilt).
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

/** Posted when a Pokémon faints in a battle. */
public record BattleFaintedEvent(PokemonBattle getBattle, BattlePokemon getKilled) {}
