/*
 * Validates the shape and value ranges of the weekly document, throwing through invalid on the
 * first problem, and returns the parsed tree untouched. Unlike the team parser, keys here demands
 * an exact key set, so every field is both required and exclusive. The string and number helpers
 * assume their element is present, which the keys checks guarantee.
 */
package com.example.cobblechallenge.logic;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Strict check of cobble_challenge/weekly.json before Gson maps it onto the weekly data. */
public final class WeeklyDocumentRules {
    private WeeklyDocumentRules() {}

    /**
     * Returns the document when it is strict JSON with exactly week (the Monday that starts the week,
     * as an ISO date), team (at most six NBT compound strings) and scores (at most 1000, keyed by
     * the player UUID, each {uuid, name, turns >= 1, seconds >= 0}); throws otherwise.
     */
    public static JsonObject parse(String json) throws IOException {
        JsonReader reader = new JsonReader(new StringReader(json));
        reader.setStrictness(Strictness.STRICT);
        JsonObject document = object(JsonParser.parseReader(reader));
        // Only the end of input may follow the single value, so two concatenated objects fail.
        if (reader.peek() != JsonToken.END_DOCUMENT) throw invalid("trailing content");
        keys(document, Set.of("week", "team", "scores"));
        // LocalDate.parse expects ISO year-month-day text, which fits exactly within the
        // 10-character cap. A valid date that falls on any other weekday fails.
        if (LocalDate.parse(string(document.get("week"), 10)).getDayOfWeek() != DayOfWeek.MONDAY) throw invalid("week must start on a Monday");
        JsonElement team = document.get("team");
        // A JSON null passes keys but fails isJsonArray here.
        if (!team.isJsonArray() || team.getAsJsonArray().size() > 6) throw invalid("team must hold at most six Pokemon");
        // The cast is guaranteed by the isJsonArray test above.
        for (JsonElement member : (JsonArray) team) {
            String nbt = string(member, 1_000_000);
            // Only the outer braces are checked; the NBT text itself is not parsed here.
            if (!nbt.startsWith("{") || !nbt.endsWith("}")) throw invalid("team entries must be NBT compounds");
        }
        JsonObject scores = object(document.get("scores"));
        if (scores.size() > 1000) throw invalid("too many scores");
        for (Map.Entry<String, JsonElement> entry : scores.entrySet()) {
            JsonObject score = object(entry.getValue());
            keys(score, Set.of("uuid", "name", "turns", "seconds"));
            String uuid = string(score.get("uuid"), 36);
            // Round-tripping through UUID lets only the lowercase hyphenated form pass. An
            // uppercase key parses but prints differently, and a malformed key throws from
            // fromString.
            if (!uuid.equals(entry.getKey()) || !UUID.fromString(uuid).toString().equals(uuid)) throw invalid("score key must be its player UUID");
            if (string(score.get("name"), 64).isBlank()) throw invalid("blank player name");
            // turns must fit an int and be at least 1, while seconds may be 0 and ranges over
            // long.
            number(score.get("turns"), 1, Integer.MAX_VALUE);
            number(score.get("seconds"), 0, Long.MAX_VALUE);
        }
        return document;
    }

    private static IllegalArgumentException invalid(String reason) {
        return new IllegalArgumentException("Invalid weekly challenge document: " + reason);
    }

    private static JsonObject object(JsonElement element) {
        if (element == null || !element.isJsonObject()) throw invalid("object expected");
        return element.getAsJsonObject();
    }

    private static void keys(JsonObject object, Set<String> expected) {
        // Uses set equality, so a missing key and an extra key both fail.
        if (!object.keySet().equals(expected)) throw invalid("keys must be " + expected);
    }

    private static String string(JsonElement element, int max) {
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString() || element.getAsString().length() > max) throw invalid("text expected");
        return element.getAsString();
    }

    /** An exact whole number in range; 1.5 or 1e30 is refused rather than rounded. */
    private static void number(JsonElement element, long min, long max) {
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) throw invalid("number expected");
        // longValueExact throws ArithmeticException for 1.5 or 1e30, so such values never reach
        // the range test.
        long value = element.getAsBigDecimal().longValueExact();
        if (value < min || value > max) throw invalid("number out of range");
    }
}
