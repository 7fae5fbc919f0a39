/*
 * Builds a six-Pokemon team for a challenge NPC, themed by a style looked up from the NPC's class
 * id, and otherwise defers to TeamGenerator's random team. Each style has a high-level pool and a
 * low-level pool chosen at level 50. The pool is filtered to species the game knows, shuffled,
 * then cycled to fill six slots. Each member is built from a properties string, and low-level
 * picks are evolved and given new movesets. Any exception while building falls back to a random
 * team.
 */
package com.example.cobblechallenge.logic;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.cobblechallenge.CobbleChallengeMod;
import com.example.cobblechallenge.util.ChallengeNpcRules;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.example.cobblechallenge.util.TeamGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1297;

/** Generates themed teams for known trainer classes, falling back to random teams. */
public final class TrainerStyles {
    public enum Style { RANDOM, FIRE, RAIN, DEFENSIVE, OFFENSIVE }

    /**
     * Neither map has a RANDOM entry; generate returns before looking one up for RANDOM.
     */
    private static final Map<Style, List<String>> POOLS = Map.of(
            Style.FIRE, List.of("arcanine", "charizard", "volcarona", "torkoal", "incineroar", "talonflame"),
            Style.RAIN, List.of("pelipper", "politoed", "kingdra", "ludicolo", "swampert", "ferrothorn"),
            Style.DEFENSIVE, List.of("snorlax", "skarmory", "blissey", "umbreon", "slowbro", "toxapex"),
            Style.OFFENSIVE, List.of("garchomp", "lucario", "gengar", "salamence", "scizor", "alakazam"));
    private static final Map<Style, List<String>> LOW_POOLS = Map.of(
            Style.FIRE, List.of("growlithe", "charmander", "larvesta", "torkoal", "litten", "fletchling"),
            Style.RAIN, List.of("wingull", "poliwag", "horsea", "lotad", "mudkip", "ferroseed"),
            Style.DEFENSIVE, List.of("munchlax", "rookidee", "happiny", "eevee", "slowpoke", "mareanie"),
            Style.OFFENSIVE, List.of("gible", "riolu", "gastly", "bagon", "scyther", "abra"));

    /**
     * Any class id not listed, including other namespaces, maps to RANDOM.
     */
    public static Style forClass(String id) {
        return switch (id) {
            case "cobble_challenge:veteran_blaze", "cobble_challenge:ace_kai" -> Style.FIRE;
            case "cobble_challenge:ranger_luna", "cobble_challenge:champion_echo" -> Style.RAIN;
            case "cobble_challenge:cadet_mira", "cobble_challenge:elite_serene",
                    "cobble_challenge:master_seth" -> Style.DEFENSIVE;
            case "cobble_challenge:scout_theo", "cobble_challenge:grand_atlas",
                    "cobble_challenge:champion_atlas" -> Style.OFFENSIVE;
            default -> Style.RANDOM;
        };
    }

    public static Pokemon[] generate(class_1297 npc, int level, boolean maxIVs, boolean allowLegendaries) {
        // A style is looked up only for NPCEntity instances with a non-null getNpc(); any other
        // entity gets RANDOM.
        Style style = npc instanceof NPCEntity typed && typed.getNpc() != null
                ? forClass(ChallengeNpcRules.classId(typed)) : Style.RANDOM;
        if (!CobbleChallengeConfig.enableTrainerStyles || style == Style.RANDOM) {
            return TeamGenerator.generateRandomTeam(level, maxIVs, allowLegendaries);
        }
        // Levels below 50 use LOW_POOLS. Species that PokemonSpecies cannot resolve are dropped,
        // so a pool can shrink or empty out.
        List<String> available = (level < 50 ? LOW_POOLS : POOLS).get(style).stream()
                .filter(name -> PokemonSpecies.getByName(name) != null)
                .toList();
        if (available.isEmpty()) return TeamGenerator.generateRandomTeam(level, maxIVs, allowLegendaries);
        List<String> shuffled = new ArrayList<>(available);
        Collections.shuffle(shuffled, ThreadLocalRandom.current());
        List<Pokemon> team = new ArrayList<>();
        try {
            for (int i = 0; i < 6; i++) {
                // The modulo repeats species when fewer than six remain; with four available,
                // slots 4 and 5 reuse the first two shuffled names.
                String species = shuffled.get(i % shuffled.size());
                // Drizzle is added only for pelipper and politoed, which appear only in the high
                // RAIN pool, so low-level rain teams never get it.
                String ability = style == Style.RAIN && (species.equals("pelipper") || species.equals("politoed"))
                        ? " ability=drizzle" : "";
                // For example kingdra at level 60 with maxIVs gives "kingdra level=60 ivs=31 "
                // followed by the Showdown properties for that level.
                Pokemon pokemon = PokemonProperties.Companion.parse(species + " level=" + level
                        + (maxIVs ? " ivs=31" : "") + ability + " " + ShowdownBridge.getShowdownProperties(level)).create();
                if (level < 50) {
                    pokemon = TeamGenerator.evolveToAppropriateStage(pokemon);
                    pokemon.initializeMoveset(true);
                }
                team.add(pokemon);
            }
            return team.toArray(Pokemon[]::new);
        } catch (Exception e) {
            CobbleChallengeMod.LOGGER.warn("Trainer style {} unavailable; using random team", style);
            return TeamGenerator.generateRandomTeam(level, maxIVs, allowLegendaries);
        }
    }
}
