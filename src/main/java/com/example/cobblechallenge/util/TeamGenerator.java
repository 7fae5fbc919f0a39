/*
 * Builds six-member opponent teams from Cobblemon's implemented species. pool caches two lists,
 * all and regular, built together from one copy of the implemented set. generateRandomTeam
 * shuffles a copy, creates each member at the level, optionally maxes its IVs, and then lets
 * evolveToAppropriateStage follow level evolutions. invalidateSpeciesCache must be called whenever
 * the species set changes, or the old lists stay in use.
 */
package com.example.cobblechallenge.util;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import com.cobblemon.mod.common.api.pokemon.evolution.requirement.EvolutionRequirement;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.evolution.requirements.LevelRequirement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_2960;

/** Random opponent teams from the implemented species, each evolved as far as its level allows. */
public final class TeamGenerator {
    /**
     * Species carrying any of these labels are left out of regular.
     */
    private static final Set<String> SPECIAL = Set.of("legendary", "mythical", "ultra_beast");
    private static final Stats[] STATS = { Stats.HP, Stats.ATTACK, Stats.DEFENCE, Stats.SPECIAL_ATTACK, Stats.SPECIAL_DEFENCE, Stats.SPEED };
    /** Implemented species with and without the special labels; rebuilt after invalidation. */
    private static volatile List<Species> all, regular;

    private TeamGenerator() {}

    /** Drops the cached species lists (server start, datapack reload). */
    public static void invalidateSpeciesCache() {
        all = null;
        regular = null;
    }

    private static List<Species> pool(boolean allowLegendaries) {
        List<Species> cached = allowLegendaries ? all : regular;
        if (cached != null) return cached;
        // Both lists come from the same copy, so regular holds only species that are also in all.
        List<Species> implemented = List.copyOf(PokemonSpecies.INSTANCE.getImplemented());
        all = implemented;
        regular = implemented.stream().filter(s -> s.getLabels().stream().noneMatch(SPECIAL::contains)).toList();
        return allowLegendaries ? all : regular;
    }

    /**
     * Six members at the level, from distinct species while the pool allows; legendary, mythical
     * and ultra beast species only when allowed.
     */
    public static Pokemon[] generateRandomTeam(int level, boolean maxIVs, boolean allowLegendaries) {
        List<Species> species = new ArrayList<>(pool(allowLegendaries));
        if (species.isEmpty()) throw new IllegalStateException("No implemented species for a random team");
        // The cached lists are unmodifiable, so the shuffle works on a copy.
        Collections.shuffle(species, ThreadLocalRandom.current());
        Pokemon[] team = new Pokemon[6];
        for (int i = 0; i < team.length; i++) {
            // i % size repeats species once the pool runs out: with 4 species, members 5 and 6
            // reuse the first two shuffled ones.
            Pokemon pokemon = species.get(i % species.size()).create(level);
            // 31 is the highest IV, set for all six stats.
            if (maxIVs) for (Stats stat : STATS) pokemon.setIV(stat, 31);
            team[i] = evolveToAppropriateStage(pokemon);
            // Heals the members that did not evolve as well; evolved ones were already healed.
            team[i].heal();
        }
        return team;
    }

    /**
     * Follows the level evolutions the Pokémon's level allows (a random branch where there are
     * several) and, when it evolved, re-rolls its moveset for the final species.
     */
    public static Pokemon evolveToAppropriateStage(Pokemon pokemon) {
        boolean evolved = false;
        // Bounded so a malformed evolution cycle cannot loop forever.
        for (int step = 0; step < 8; step++) {
            List<Species> next = new ArrayList<>();
            for (Evolution evolution : pokemon.getSpecies().getEvolutions()) {
                Species result = result(evolution);
                // Only implemented results whose level requirement is met count as options for
                // this step.
                if (result != null && result.getImplemented() && levelAllows(evolution, pokemon.getLevel())) next.add(result);
            }
            if (next.isEmpty()) break;
            // With several branches one is picked at random at each step; two qualifying results
            // give each a one-in-two chance.
            pokemon.setSpecies(next.get(ThreadLocalRandom.current().nextInt(next.size())));
            evolved = true;
        }
        if (evolved) {
            // The moveset is rebuilt once, for the final species, not after each step.
            pokemon.initializeMoveset(true);
            pokemon.heal();
        }
        return pokemon;
    }

    /** True when the evolution has a level requirement and the level meets all of them. */
    private static boolean levelAllows(Evolution evolution, int level) {
        boolean byLevel = false;
        for (EvolutionRequirement requirement : evolution.getRequirements()) {
            // Other requirement types are ignored, so an evolution with a level and another
            // condition is followed once the level is met, and one with no level requirement is
            // never followed. A minimum of 16 passes at level 30; a minimum of 36 fails.
            if (!(requirement instanceof LevelRequirement needed)) continue;
            if (needed.getMinLevel() > level) return false;
            byLevel = true;
        }
        return byLevel;
    }

    private static Species result(Evolution evolution) {
        String name = evolution.getResult().getSpecies();
        if (name == null) return null;
        // A bare name gets the cobblemon namespace, so name becomes cobblemon:name; a name that
        // fails to parse gives null.
        class_2960 id = class_2960.method_12829(name.contains(":") ? name : "cobblemon:" + name);
        return id == null ? null : PokemonSpecies.getByIdentifier(id);
    }
}
