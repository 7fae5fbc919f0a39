package com.example.cobblechallenge.logic;

import com.google.gson.JsonObject;

import java.util.Set;
import java.util.function.Predicate;

/** Validates the JSON definition used to register a Cobblemon NPC class as a trainer. */
public final class TrainerRegistration {
    public static final int LIMIT = 128;

    private TrainerRegistration() {
    }

    public static boolean validLevel(int level) {
        return level >= 0 && level <= 100 && level % 10 == 0;
    }

    /** Return the declared level after enforcing schema, level, built-in, and existence rules. */
    public static int parse(String id, String json, Set<String> builtins, Predicate<String> exists) {
        // The id is checked before anything else, so a malformed id fails first.
        TeamDefinition.identifier(id);
        if (builtins.contains(id)) throw new IllegalArgumentException("Cannot override built-in trainer " + id);
        // The size cap is checked before parsing.
        if (json.length() > 2048) throw new IllegalArgumentException("Trainer definition exceeds 2K");
        JsonObject obj = TeamDefinition.document(json);
        TeamDefinition.keys(obj, Set.of("version", "level"));
        // Pins version to exactly 1.
        TeamDefinition.number(obj.get("version"), 1, 1);
        int level = TeamDefinition.number(obj.get("level"), 0, 100);
        // 0 is allowed. Otherwise the level must be a multiple of 10, e.g. 40, not 45.
        if (!validLevel(level)) throw new IllegalArgumentException("Use 0 or a multiple of 10 up to 100");
        // The loaded-class check runs last, so schema errors are reported first.
        if (!exists.test(id)) throw new IllegalArgumentException("Cobblemon NPC class not loaded: " + id);
        return level;
    }
}
