// Stand-in for Cobblemon's BattleStartedEvent.Post (host, not rebuilt).
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

/** Posted once a battle has started. */
public record BattleStartedPostEvent(PokemonBattle getBattle) {}
