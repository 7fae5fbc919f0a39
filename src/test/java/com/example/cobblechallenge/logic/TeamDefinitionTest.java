/*
 * Tests TeamDefinition's strict JSON parsing and identifier rules, and TeamCatalog's lookups and
 * random choice. Valid content is built from one fully specified member. Each refused case then
 * adds a single fault on top of it. The choice tests use seeded Random instances to show which
 * teams the catalog can pick for a level, mode and NPC class.
 */
package com.example.cobblechallenge.logic;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class TeamDefinitionTest {
    /**
     * A member using most fields: a bare and a namespaced move, a nature, a namespaced item,
     * partial IVs, and EVs adding up to 504.
     */
    private static final String MEMBER = "{\"species\":\"garchomp\",\"moves\":[\"earthquake\",\"cobblemon:dragonclaw\"],\"nature\":\"jolly\","
            + "\"item\":\"cobblemon:choice_scarf\",\"ivs\":{\"speed\":31,\"attack\":0},\"evs\":{\"attack\":252,\"speed\":252}}";

    private static TeamDefinition team(String id, String extra) {
        // Extra keys go after the members array, inside the same object.
        return TeamDefinition.parse(id, "{\"version\":1,\"members\":[" + MEMBER + "]" + extra + "}");
    }

    @Test
    void validTeamParses() {
        var team = team("pack:a/b", ",\"levels\":[50,60],\"mode\":\"coop\",\"npc_classes\":[\"cobble_challenge:ace_kai\"],\"gimmicks\":true");
        var m = team.members().get(0);
        // Moves keep the spelling they were given, and no namespace is added.
        assertEquals(List.of("earthquake", "cobblemon:dragonclaw"), m.moves());
        assertEquals(Map.of("speed", 31, "attack", 0), m.ivs());
        assertEquals(Map.of("attack", 252, "speed", 252), m.evs());
        // No ability was given, so it comes back as the empty string.
        assertEquals(List.of("garchomp", "", "jolly", "cobblemon:choice_scarf"), List.of(m.species(), m.ability(), m.nature(), m.item()));
        assertEquals(Set.of(50, 60), team.levels());
        assertEquals("coop", team.mode());
        assertEquals(Set.of("cobble_challenge:ace_kai"), team.npcClasses());
        assertTrue(team.gimmicks());
        var plain = team("pack:plain", "");
        // Defaults: standard mode, no levels, no NPC classes, and gimmicks off.
        assertEquals(List.of("standard", Set.of(), Set.of(), false), List.of(plain.mode(), plain.levels(), plain.npcClasses(), plain.gimmicks()));
    }

    /**
     * Faults in order: unknown key, version 2, level over 100, fractional or string level, both
     * level and levels, a repeated level, an unknown mode, a bad class id, a non-boolean gimmicks,
     * trailing text, no members or seven, a bad species id, an unknown member key, IV 32, an
     * unknown stat name, EV 253, an EV total of 511 where 504 passes, an item without a namespace,
     * and a repeated move.
     */
    @ParameterizedTest
    @ValueSource(strings = {
            ",\"colour\":1", ",\"version\":2", ",\"level\":101", ",\"level\":50.5", ",\"level\":\"50\"", ",\"level\":5,\"levels\":[6]",
            ",\"levels\":[5,5]", ",\"mode\":\"double\"", ",\"npc_classes\":[\"Ace Kai\"]", ",\"gimmicks\":\"yes\"", "} trailing",
            ",\"members\":[]", ",\"members\":[{\"species\":\"a\"},{\"species\":\"a\"},{\"species\":\"a\"},{\"species\":\"a\"},{\"species\":\"a\"},{\"species\":\"a\"},{\"species\":\"a\"}]",
            ",\"members\":[{\"species\":\"Mr Mime\"}]", ",\"members\":[{\"species\":\"a\",\"shiny\":true}]",
            ",\"members\":[{\"species\":\"a\",\"ivs\":{\"speed\":32}}]", ",\"members\":[{\"species\":\"a\",\"ivs\":{\"spe\":1}}]",
            ",\"members\":[{\"species\":\"a\",\"evs\":{\"hp\":253}}]", ",\"members\":[{\"species\":\"a\",\"evs\":{\"hp\":252,\"attack\":252,\"speed\":7}}]",
            ",\"members\":[{\"species\":\"a\",\"item\":\"leftovers\"}]", ",\"members\":[{\"species\":\"a\",\"moves\":[\"tackle\",\"tackle\"]}]"})
    void badContentIsRefused(String extra) {
        // A later "members" key replaces the valid one, so each case carries one fault.
        assertThrows(IllegalArgumentException.class, () -> team("pack:t", extra));
    }

    @Test
    void messagesNameTheProblemAndIdentifiersAreStrict() {
        // Error messages name the offending key, and for nested faults the dotted path such as
        // ivs.speed.
        assertTrue(assertThrows(IllegalArgumentException.class, () -> team("pack:t", ",\"colour\":1")).getMessage().contains("colour"));
        assertTrue(assertThrows(IllegalArgumentException.class, () -> TeamDefinition.parse("pack:t",
                "{\"version\":1,\"members\":[{\"species\":\"a\",\"ivs\":{\"speed\":32}}]}")).getMessage().contains("ivs.speed"));
        // Refused ids: no colon, an uppercase namespace, a space, 161 characters, and empty.
        // Slash, dash and dot in the path are accepted.
        for (String id : new String[] {"nocolon", "Pack:a", "pack:a b", "pack:" + "a".repeat(156), ""})
            assertThrows(IllegalArgumentException.class, () -> TeamDefinition.identifier(id), id);
        assertEquals("pack:a/b-c.d", TeamDefinition.identifier("pack:a/b-c.d"));
        // parse checks the team's own id too.
        assertThrows(IllegalArgumentException.class, () -> team("Bad Id", ""));
    }

    @Test
    void chooseHonoursLevelModeAndClass() {
        // open needs no class, while classed needs class p:ace. Both are level 50.
        var open = team("p:open", ",\"level\":50");
        var classed = team("p:classed", ",\"level\":50,\"npc_classes\":[\"p:ace\"]");
        var catalog = new TeamCatalog(List.of(open, classed, team("p:coop", ",\"level\":50,\"mode\":\"coop\""),
                team("p:sixty", ",\"levels\":[60]"), team("p:byid", "")));
        var seen = new HashSet<String>();
        for (int seed = 0; seed < 40; seed++) {
            var rnd = new Random(seed);
            // Asking with no class can only return open, because classed needs p:ace.
            assertSame(open, catalog.choose(50, "standard", "", t -> true, rnd));
            seen.add(catalog.choose(50, "standard", "p:ace", t -> true, rnd).id());
        }
        // Over 40 seeds, asking as p:ace draws both open and classed.
        assertEquals(Set.of("p:open", "p:classed"), seen);
        // Mode is matched strictly, so only the coop team fits, even for class p:ace.
        assertEquals("p:coop", catalog.choose(50, "coop", "p:ace", t -> true, new Random()).id());
        assertEquals("p:sixty", catalog.choose(60, "standard", "", t -> true, new Random()).id());
        // p:byid has no levels, so it is never picked by level, and level 70 finds nothing.
        assertNull(catalog.choose(70, "standard", "", t -> true, new Random()));
        // The filter removes the only match, so nothing is chosen.
        assertNull(catalog.choose(50, "standard", "", t -> t != open, new Random()));
        assertSame(classed, catalog.get("p:classed"));
        assertNull(catalog.get("p:none"));
        // The same team twice in one catalog is refused.
        assertThrows(IllegalArgumentException.class, () -> new TeamCatalog(List.of(open, open)));
    }
}
