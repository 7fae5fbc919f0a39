// Stand-in for Cobblemon's Natures (host, not rebuilt).
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.Nature;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The natures of the host data, listed in the usual 5×5 table: row i raises and column j lowers
 * the i-th and j-th of Attack, Defence, Speed, Special Attack, Special Defence.
 */
public final class Natures {
    private static final Stats[] ORDER = { Stats.ATTACK, Stats.DEFENCE, Stats.SPEED, Stats.SPECIAL_ATTACK, Stats.SPECIAL_DEFENCE };
    private static List<Nature> all;

    private Natures() {}

    private static synchronized List<Nature> all() {
        if (all == null) {
            List<Nature> list = new ArrayList<>();
            // Nature names come from the host data here, while Cobblemon's Natures defines its
            // natures as fixed constants in code.
            var names = PokemonSpecies.hostData().getAsJsonArray("natures");
            for (int i = 0; i < names.size(); i++)
                list.add(new Nature(names.get(i).getAsString(), ORDER[i / 5], ORDER[i % 5]));
            all = List.copyOf(list);
        }
        return all;
    }

    /** The nature of that name (case-insensitive, "cobblemon:" allowed), or null. */
    public static Nature getNature(String name) {
        String key = name.toLowerCase(Locale.ROOT).replace("cobblemon:", "");
        return all().stream().filter(n -> n.name().equals(key)).findFirst().orElse(null);
    }

    /** Host side: a random nature for a new Pokémon. */
    public static Nature random(java.util.Random random) {
        return all().get(random.nextInt(all().size()));
    }
}
