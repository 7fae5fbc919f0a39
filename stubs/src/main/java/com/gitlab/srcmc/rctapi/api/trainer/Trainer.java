// Stand-in for rctapi's Trainer (host, not rebuilt).
package com.gitlab.srcmc.rctapi.api.trainer;

import com.cobblemon.mod.common.pokemon.Pokemon;

/** A battle participant with a team. */
public interface Trainer {
    Pokemon[] getTeam();
}
