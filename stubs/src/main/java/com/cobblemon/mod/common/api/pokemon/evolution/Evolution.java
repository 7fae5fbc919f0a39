// Stand-in for Cobblemon's Evolution (host, not rebuilt).
package com.cobblemon.mod.common.api.pokemon.evolution;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.evolution.requirement.EvolutionRequirement;

import java.util.Set;

/** One evolution of a species: the resulting properties (its species) and what it requires. */
public record Evolution(PokemonProperties getResult, Set<EvolutionRequirement> getRequirements) {}
