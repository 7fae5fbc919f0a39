// Stand-in for rctapi's BattleState (host, not rebuilt).
package com.gitlab.srcmc.rctapi.api.battle;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

/** A battle a manager started. */
public record BattleState(PokemonBattle getBattle) {}
