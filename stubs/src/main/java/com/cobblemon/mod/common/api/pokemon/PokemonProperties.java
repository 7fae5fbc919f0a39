// Stand-in for Cobblemon's PokemonProperties (host, not rebuilt).
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_2960;

/**
 * A description of a Pokémon to create: species (a name, {@code cobblemon:<name>} or {@code random}),
 * level, nature, ability, held item, moves, all IVs, shiny, and for {@code random} whether
 * legendary, mythical and ultra beast species may be picked.
 */
public final class PokemonProperties {
    public static final Companion Companion = new Companion();
    private String species, nature, ability, heldItem;
    private Integer level, ivs;
    private Boolean shiny, legendary;
    private List<String> moves;

    public static final class Companion {
        /** Reads space-separated {@code key=value} tokens; a bare token is the species. Unknown keys are ignored. */
        public PokemonProperties parse(String text) {
            PokemonProperties p = new PokemonProperties();
            for (String token : text.trim().split("\\s+")) {
                if (token.isEmpty()) continue;
                int eq = token.indexOf('=');
                // Any bare token sets the species here, and the last one wins, so "pikachu shiny"
                // asks for a species named shiny. Cobblemon's parser reads a bare shiny as
                // shiny=true.
                if (eq < 0) { p.species = token; continue; }
                String key = token.substring(0, eq).toLowerCase(Locale.ROOT), value = token.substring(eq + 1);
                switch (key) {
                    case "species" -> p.species = value;
                    case "level", "lvl", "l" -> p.level = Integer.parseInt(value);
                    case "ivs" -> p.ivs = Integer.parseInt(value);
                    case "nature" -> p.nature = value;
                    case "ability" -> p.ability = value;
                    case "held_item" -> p.heldItem = value;
                    case "moves" -> p.moves = List.of(value.split(","));
                    case "shiny" -> p.shiny = yes(value);
                    case "legendary" -> p.legendary = yes(value);
                    default -> { }
                }
            }
            return p;
        }

        private static boolean yes(String value) { return Set.of("yes", "true", "y").contains(value.toLowerCase(Locale.ROOT)); }
    }

    public String getSpecies() { return species; }

    public void setSpecies(String species) { this.species = species; }

    public void setLevel(Integer level) { this.level = level; }

    public void setNature(String nature) { this.nature = nature; }

    public void setAbility(String ability) { this.ability = ability; }

    public void setHeldItem(String heldItem) { this.heldItem = heldItem; }

    public void setMoves(List<String> moves) { this.moves = List.copyOf(moves); }

    /** Builds the Pokémon; throws IllegalArgumentException for an unknown species, nature, ability or move. */
    public Pokemon create() {
        Species s = resolveSpecies();
        Pokemon pokemon = s.create(level == null ? 1 : level);
        if (nature != null) {
            if (Natures.getNature(nature) == null) throw new IllegalArgumentException("Unknown nature: " + nature);
            pokemon.setNature(Natures.getNature(nature));
        }
        if (ability != null) {
            if (Abilities.get(ability) == null) throw new IllegalArgumentException("Unknown ability: " + ability);
            pokemon.setAbility(ability.toLowerCase(Locale.ROOT));
        }
        if (heldItem != null) pokemon.setHeldItem(class_2960.method_60654(heldItem).toString());
        if (moves != null) {
            List<MoveTemplate> templates = new ArrayList<>();
            for (String move : moves) {
                MoveTemplate template = Moves.getByName(move);
                if (template == null) throw new IllegalArgumentException("Unknown move: " + move);
                templates.add(template);
            }
            pokemon.getMoveSet().setMoves(templates.stream().map(MoveTemplate::create).toList());
        }
        if (ivs != null) for (Stats stat : Stats.values()) pokemon.setIV(stat, ivs);
        if (shiny != null) pokemon.setShiny(shiny);
        pokemon.heal();
        return pokemon;
    }

    private Species resolveSpecies() {
        if (species == null) throw new IllegalArgumentException("No species given");
        if (species.equalsIgnoreCase("random")) {
            List<Species> pool = PokemonSpecies.INSTANCE.getImplemented().stream()
                    .filter(s -> !Boolean.FALSE.equals(legendary) || s.getLabels().stream().noneMatch(Set.of("legendary", "mythical", "ultra_beast")::contains))
                    .toList();
            return pool.get(ThreadLocalRandom.current().nextInt(pool.size()));
        }
        class_2960 id = class_2960.method_12829(species.contains(":") ? species.toLowerCase(Locale.ROOT) : "cobblemon:" + species.toLowerCase(Locale.ROOT));
        Species s = id == null ? null : PokemonSpecies.getByIdentifier(id);
        if (s == null) throw new IllegalArgumentException("Unknown species: " + species);
        return s;
    }
}
