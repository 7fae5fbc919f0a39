// Stand-in for Cobblemon's Stats (host, not rebuilt).
package com.cobblemon.mod.common.api.pokemon.stats;

/** The six permanent stats, in the order of the species data's base stats. */
public enum Stats { HP, ATTACK, DEFENCE, SPECIAL_ATTACK, SPECIAL_DEFENCE, SPEED }
