/*
 * Checks the parsers for two stored leaderboard documents. Each accepts only one exact shape and
 * throws on any deviation. For each, one well-formed input is parsed and then a list of single
 * mutations of it must each be refused.
 */
package com.example.cobblechallenge.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class DocumentRulesTest {
    @Test
    void titlesAcceptOnlyCanonicalPlayersAndTitleIds() {
        UUID id = UUID.randomUUID();
        assertEquals(Map.of(id, "cc_champion"), LeaderboardDocumentRules.titles(JsonParser.parseString("{\"" + id + "\":\"cc_champion\"}")));
        // Refused: an array, JSON null, a key that is not a UUID, a non-string title, an id with a
        // space and capitals, and an upper-case UUID, which is not in canonical lower-case form.
        for (String bad : List.of("[]", "null", "{\"x\":\"AUTO\"}", "{\"" + id + "\":3}", "{\"" + id + "\":\"Bad Title\"}",
                "{\"" + id.toString().toUpperCase() + "\":\"AUTO\"}"))
            assertThrows(RuntimeException.class, () -> LeaderboardDocumentRules.titles(JsonParser.parseString(bad)), bad);
    }

    @Test
    void weeklyDocumentNeedsItsExactShape() throws Exception {
        String id = UUID.randomUUID().toString();
        String good = "{\"week\":\"2025-03-10\",\"team\":[\"{id:1}\"],\"scores\":{\"" + id
                + "\":{\"uuid\":\"" + id + "\",\"name\":\"Ann\",\"turns\":7,\"seconds\":40}}}";
        assertEquals(7, WeeklyDocumentRules.parse(good).getAsJsonObject("scores").getAsJsonObject(id).get("turns").getAsInt());
        // Each mutation breaks one rule: a different week string, fractional or zero turns, a team
        // entry not in braces, a missing name, a score key not matching its uuid, single-quoted
        // keys, trailing data and an extra top-level field.
        for (String bad : List.of(good.replace("03-10", "03-11"), good.replace(":7,", ":7.5,"), good.replace(":7,", ":0,"),
                good.replace("{id:1}", "pikachu"), good.replace("\"name\":\"Ann\",", ""), good.replaceFirst(id, UUID.randomUUID().toString()),
                good.replace("\"week\"", "'week'"), good + "{}", good.replace("}}}", "}},\"extra\":1}")))
            assertThrows(Exception.class, () -> WeeklyDocumentRules.parse(bad), bad);
    }
}
