// Stand-in for Cobblemon's EvolutionRequirement (host, not rebuilt).
package com.cobblemon.mod.common.api.pokemon.evolution.requirement;

/** A condition an evolution needs; the species data only has level requirements. */
public interface EvolutionRequirement {}
