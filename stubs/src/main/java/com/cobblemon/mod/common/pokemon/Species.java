// Stand-in for Cobblemon's Species (host, not rebuilt).
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

/** A species of the host data file: dex number, types, base stats, labels, abilities, moves, evolutions. */
public final class Species {
    private final String name;
    private final int dex;
    private final ElementalType primaryType, secondaryType;
    private final Map<Stats, Integer> baseStats;
    private final Set<String> labels;
    private final boolean implemented;
    /**
     * Moves are a flat list here, where Cobblemon's species keeps a learnset keyed by level and
     * learn method.
     */
    private final List<String> abilities, moves;
    private final Set<Evolution> evolutions;

    public Species(String name, int dex, ElementalType primaryType, ElementalType secondaryType, Map<Stats, Integer> baseStats,
                   Set<String> labels, boolean implemented, List<String> abilities, List<String> moves, Set<Evolution> evolutions) {
        this.name = name;
        this.dex = dex;
        this.primaryType = primaryType;
        this.secondaryType = secondaryType;
        this.baseStats = Map.copyOf(baseStats);
        this.labels = Set.copyOf(labels);
        this.implemented = implemented;
        this.abilities = List.copyOf(abilities);
        this.moves = List.copyOf(moves);
        this.evolutions = Set.copyOf(evolutions);
    }

    public String getName() { return name; }

    public int getNationalPokedexNumber() { return dex; }

    public class_2960 getResourceIdentifier() { return class_2960.method_60655("cobblemon", name.toLowerCase(Locale.ROOT)); }

    /**
     * A literal text of the name here; Cobblemon gives a translatable text keyed per species.
     */
    public class_2561 getTranslatedName() { return class_2561.method_43470(name); }

    public Set<String> getLabels() { return labels; }

    public boolean getImplemented() { return implemented; }

    public ElementalType getPrimaryType() { return primaryType; }

    public ElementalType getSecondaryType() { return secondaryType; }

    public Map<Stats, Integer> getBaseStats() { return baseStats; }

    /** Ability ids; the first is the default. */
    public List<String> getAbilities() { return abilities; }

    /** Move ids in the order they are learnt. */
    public List<String> getMoves() { return moves; }

    public Set<Evolution> getEvolutions() { return evolutions; }

    /** A new Pokémon of this species at that level, with random IVs and nature and its latest moves. */
    public Pokemon create(int level) {
        Pokemon pokemon = new Pokemon();
        pokemon.setSpecies(this);
        pokemon.setLevel(level);
        pokemon.initializeMoveset(true);
        pokemon.heal();
        return pokemon;
    }

    @Override public String toString() { return name; }
}
