// Stand-in for rctapi's BattleFormat (host, not rebuilt).
package com.gitlab.srcmc.rctapi.api.battle;

/** Battle formats: one, two or (multi) one per trainer active Pokémon a side. */
public enum BattleFormat { GEN_9_SINGLES, GEN_9_DOUBLES, GEN_9_MULTI }
