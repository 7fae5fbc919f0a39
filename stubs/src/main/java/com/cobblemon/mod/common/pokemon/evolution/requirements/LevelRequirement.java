// Stand-in for Cobblemon's LevelRequirement (host, not rebuilt).
package com.cobblemon.mod.common.pokemon.evolution.requirements;

import com.cobblemon.mod.common.api.pokemon.evolution.requirement.EvolutionRequirement;

/** The evolution needs at least this level. */
public record LevelRequirement(int getMinLevel) implements EvolutionRequirement {}
