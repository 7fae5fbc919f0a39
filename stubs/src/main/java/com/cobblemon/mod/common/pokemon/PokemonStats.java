// Stand-in for Cobblemon's PokemonStats (IVs and EVs) (host, not rebuilt).
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;

import java.util.EnumMap;
import java.util.Map;

/** One value per stat, clamped to 0..max (31 for IVs, 252 for EVs). */
public final class PokemonStats {
    private final int max;
    private final Map<Stats, Integer> values = new EnumMap<>(Stats.class);

    public PokemonStats(int max) { this.max = max; }

    public void set(Stats stat, int value) { values.put(stat, Math.max(0, Math.min(max, value))); }

    public int getOrDefault(Stats stat) { return values.getOrDefault(stat, 0); }
}
