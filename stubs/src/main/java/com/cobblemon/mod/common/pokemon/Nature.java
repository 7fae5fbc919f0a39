// Stand-in for Cobblemon's Nature (host, not rebuilt).
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;

/** A nature raises one stat by 10% and lowers another; neutral natures name the same stat twice. */
public record Nature(String name, Stats increased, Stats decreased) {
    public double multiplier(Stats stat) {
        if (increased == decreased) return 1.0;
        return stat == increased ? 1.1 : stat == decreased ? 0.9 : 1.0;
    }
}
