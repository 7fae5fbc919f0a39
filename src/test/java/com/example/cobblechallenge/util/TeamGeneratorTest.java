/*
 * Checks TeamGenerator on the species data. Random teams must have six members at the asked level,
 * and the legendary switch must keep species labelled legendary, mythical or ultra_beast out.
 * Members must be evolved by level as far as their level allows, and the moveset must be rolled
 * again for the final species.
 */
package com.example.cobblechallenge.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.evolution.requirements.LevelRequirement;

import java.util.Set;

import org.junit.jupiter.api.Test;

class TeamGeneratorTest {
    private static final Set<String> SPECIAL = Set.of("legendary", "mythical", "ultra_beast");

    /**
     * True when any label of the member's species is one of SPECIAL.
     */
    private static boolean special(Pokemon p) { return p.getSpecies().getLabels().stream().anyMatch(SPECIAL::contains); }

    @Test
    void randomTeamsRespectTheLegendarySwitch() {
        // Forty rounds give 240 members with special species allowed, and the test fails if none
        // of them is special, so it relies on such species being common enough in the pool.
        boolean sawSpecial = false;
        for (int i = 0; i < 40; i++) {
            // With arguments (true, false), every member must be non-special, implemented, level
            // 60 and have a speed IV of 31.
            Pokemon[] forbidden = TeamGenerator.generateRandomTeam(60, true, false);
            assertEquals(6, forbidden.length);
            for (Pokemon p : forbidden) {
                assertFalse(special(p), p.getSpecies().getName());
                assertTrue(p.getSpecies().getImplemented());
                assertEquals(60, p.getLevel());
                assertEquals(31, p.getIvs().getOrDefault(com.cobblemon.mod.common.api.pokemon.stats.Stats.SPEED));
            }
            for (Pokemon p : TeamGenerator.generateRandomTeam(60, false, true)) sawSpecial |= special(p);
        }
        assertTrue(sawSpecial, "allowed legendaries never appeared in 40 teams");
    }

    @Test
    void membersEvolveAsFarAsTheirLevelAllows() {
        // The asserts expect Charmander to stay as it is at 15, become Charmeleon at 16 and go
        // through both steps to Charizard at 36.
        assertEquals("Charmander", TeamGenerator.evolveToAppropriateStage(PokemonSpecies.getByName("charmander").create(15)).getSpecies().getName());
        assertEquals("Charmeleon", TeamGenerator.evolveToAppropriateStage(PokemonSpecies.getByName("charmander").create(16)).getSpecies().getName());
        Pokemon charizard = TeamGenerator.evolveToAppropriateStage(PokemonSpecies.getByName("charmander").create(36));
        assertEquals("Charizard", charizard.getSpecies().getName());
        // The moveset is rolled again for the species it ends as.
        charizard.getMoveSet().forEach(m -> assertTrue(charizard.getSpecies().getMoves().contains(m.getName()), m.getName()));
        // At level 100, no member may keep a level evolution it could still take, that is, one
        // whose minimum level is at most 100.
        for (Pokemon p : TeamGenerator.generateRandomTeam(100, false, true))
            assertTrue(p.getSpecies().getEvolutions().stream().noneMatch(e -> e.getRequirements().stream()
                    .anyMatch(r -> r instanceof LevelRequirement l && l.getMinLevel() <= 100)), p.getSpecies().getName() + " left unevolved");
    }
}
