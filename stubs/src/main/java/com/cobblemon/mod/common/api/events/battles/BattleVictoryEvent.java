// Stand-in for Cobblemon's BattleVictoryEvent (host, not rebuilt).
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;

import java.util.List;

/** Posted when a battle is won: the winning and losing actors. */
public record BattleVictoryEvent(PokemonBattle getBattle, List<BattleActor> getWinners, List<BattleActor> getLosers) {}
