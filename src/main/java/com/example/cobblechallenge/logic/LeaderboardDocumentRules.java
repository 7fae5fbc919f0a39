/*
 * Parses the saved player-title JSON object into a UUID-to-title map and rejects the whole
 * document at its first bad entry instead of skipping that entry.
 */
package com.example.cobblechallenge.logic;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/** Strict reading of the saved player title choices (config/player_titles.json). */
public final class LeaderboardDocumentRules {
    /** AUTO, NONE or a scoreboard team id such as cc_champion. */
    private static final Pattern TITLE = Pattern.compile("AUTO|NONE|[a-z0-9_]{1,64}");

    private LeaderboardDocumentRules() {}

    /**
     * Reads an object of canonical player UUID to title id; throws IllegalArgumentException on
     * anything else, so a damaged file is never taken as an empty one.
     */
    public static Map<UUID, String> titles(JsonElement document) {
        if (document == null || !document.isJsonObject()) throw new IllegalArgumentException("Title document must be a JSON object");
        Map<UUID, String> titles = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : document.getAsJsonObject().entrySet()) {
            // UUID.fromString throws IllegalArgumentException on a malformed key, which matches
            // this method's contract.
            UUID player = UUID.fromString(entry.getKey());
            JsonElement value = entry.getValue();
            // The round-trip comparison refuses keys that UUID.fromString accepts but that are not
            // in canonical form, such as uppercase hex. A value must be a JSON string matching
            // TITLE; numbers, arrays and objects throw.
            if (!player.toString().equals(entry.getKey()) || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()
                    || !TITLE.matcher(value.getAsString()).matches()) {
                throw new IllegalArgumentException("Invalid title entry for " + entry.getKey());
            }
            titles.put(player, value.getAsString());
        }
        return titles;
    }
}
