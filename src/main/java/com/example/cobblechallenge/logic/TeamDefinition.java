/*
 * Turns one team JSON document into an immutable record and refuses anything malformed instead of
 * guessing. parse checks the id and strict JSON, refuses unknown keys, then reads version, levels,
 * mode, NPC classes, gimmicks and members, building each member through member, name and stats.
 * Every nested read runs inside at, so any failure surfaces as one IllegalArgumentException whose
 * message spells out the path to the bad value.
 */
package com.example.cobblechallenge.logic;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * One validated Challenger team file, {@code data/<namespace>/challenger/teams/**.json}. The
 * static helpers are the strict JSON readers shared with the other datapack parsers.
 * <p>
 * An empty {@code levels} set means the team is only used by id (Two Fronts waves, signature
 * teams); an empty {@code npcClasses} set means any NPC may field it.
 */
public record TeamDefinition(String id, List<Member> members, boolean gimmicks, Set<Integer> levels,
                             String mode, Set<String> npcClasses) {
    /** One member; ability, nature and item are "" when unset. */
    public record Member(String species, List<String> moves, String ability, String nature, String item,
                         Map<String, Integer> ivs, Map<String, Integer> evs) {}

    /**
     * Requires a namespace, a colon and a path, and only the path may contain slashes, so "a:b/c"
     * passes and "a/b:c" does not.
     */
    private static final Pattern ID = Pattern.compile("[a-z0-9_.-]+:[a-z0-9_./-]+");
    /**
     * Uses the same alphabet as ID but makes the namespace optional, so both "tackle" and
     * "mod:tackle" pass, while capitals and spaces never do.
     */
    private static final Pattern NAME = Pattern.compile("([a-z0-9_.-]+:)?[a-z0-9_./-]+");
    private static final Set<String> STATS = Set.of("hp", "attack", "defense", "special_attack", "special_defense", "speed");
    private static final Gson GSON = new Gson();

    public TeamDefinition {
        // Copies into unmodifiable collections. Set.copyOf keeps no defined order, so the
        // insertion order that parse builds into levels and npcClasses is not preserved.
        members = List.copyOf(members); levels = Set.copyOf(levels); npcClasses = Set.copyOf(npcClasses);
    }

    /** Returns the id when it is a valid {@code namespace:path} of at most 160 characters. */
    public static String identifier(String id) {
        // Length is tested before the regex, and a null id appears in the message as the text
        // "null" through shorten.
        if (id == null || id.length() > 160 || !ID.matcher(id).matches())
            throw new IllegalArgumentException("Invalid identifier: " + shorten(id));
        return id;
    }

    /** Parses exactly one JSON object, strictly (no comments, no trailing content). */
    public static JsonObject document(String json) {
        if (json == null) throw new IllegalArgumentException("Missing JSON document");
        try (JsonReader reader = new JsonReader(new StringReader(json))) {
            reader.setStrictness(Strictness.STRICT);
            JsonElement value = GSON.getAdapter(JsonElement.class).read(reader);
            // Only the end of input may follow the single value, so "{} {}" fails here.
            if (reader.peek() != JsonToken.END_DOCUMENT) throw new IllegalArgumentException("Trailing content after JSON object");
            if (!value.isJsonObject()) throw new IllegalArgumentException("Expected a JSON object");
            return value.getAsJsonObject();
        } catch (IllegalArgumentException e) {
            // Messages built above pass through unchanged instead of being rewrapped as malformed
            // JSON.
            throw e;
        } catch (Exception e) {
            // Any other failure from Gson or the reader becomes an IllegalArgumentException, so
            // callers only ever see one exception type.
            throw new IllegalArgumentException("Malformed JSON: " + e.getMessage(), e);
        }
    }

    /** Refuses any key outside {@code allowed}. */
    public static void keys(JsonObject object, Set<String> allowed) {
        // Only extra keys are refused here; a missing key is left to whichever read needs it.
        for (String key : object.keySet())
            if (!allowed.contains(key)) throw new IllegalArgumentException("Unknown key: " + shorten(key));
    }

    /** A whole JSON number in min..max; missing, fractional and out-of-range values are refused. */
    public static int number(JsonElement value, int min, int max) {
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber())
            throw new IllegalArgumentException("Expected a number in " + min + ".." + max);
        // BigDecimal keeps the exact written value, so 100.00000000000000001 cannot round through
        // double into an accepted 100.
        BigDecimal number = value.getAsBigDecimal();
        // A positive scale after stripping zeros means there is a fraction: 3.0 becomes 3 and
        // passes, 2.5 keeps scale 1 and fails, and 1e2 strips to scale -2 and passes as 100.
        if (number.compareTo(BigDecimal.valueOf(min)) < 0 || number.compareTo(BigDecimal.valueOf(max)) > 0
                || number.stripTrailingZeros().scale() > 0)
            throw new IllegalArgumentException("Number " + shorten(value.toString()) + " outside whole " + min + ".." + max);
        // The range check above guarantees that intValue cannot truncate.
        return number.intValue();
    }

    /** A JSON string of at most max characters. */
    public static String string(JsonElement value, int max) {
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString())
            throw new IllegalArgumentException("Expected a string");
        String text = value.getAsString();
        if (text.length() > max) throw new IllegalArgumentException("String longer than " + max + " characters");
        return text;
    }

    public static TeamDefinition parse(String id, String json) {
        identifier(id);
        JsonObject object = document(json);
        keys(object, Set.of("version", "members", "gimmicks", "level", "levels", "mode", "npc_classes"));
        // The version must be exactly 1, and a missing version also fails because number refuses
        // null.
        number(object.get("version"), 1, 1);
        var levels = new LinkedHashSet<Integer>();
        // Supplying neither key leaves levels empty, which makes the team reachable only by id.
        if (object.has("level") && object.has("levels")) throw new IllegalArgumentException("Use level or levels, not both");
        if (object.has("level")) levels.add(at("level", () -> number(object.get("level"), 1, 100)));
        // Allows at most 100 entries, each in 1..100, so [50, 50] fails as a duplicate.
        if (object.has("levels")) for (JsonElement level : array(object, "levels", 100))
            if (!levels.add(at("levels", () -> number(level, 1, 100)))) throw new IllegalArgumentException("levels: duplicate " + level);
        // The 16-character cap applies before the value test below.
        String mode = object.has("mode") ? at("mode", () -> string(object.get("mode"), 16)) : "standard";
        if (!mode.equals("standard") && !mode.equals("coop")) throw new IllegalArgumentException("mode must be standard or coop");
        var classes = new LinkedHashSet<String>();
        // Allows up to 32 entries, each a full namespace:path identifier, and refuses repeats.
        if (object.has("npc_classes")) for (JsonElement npc : array(object, "npc_classes", 32))
            if (!classes.add(at("npc_classes", () -> identifier(string(npc, 160))))) throw new IllegalArgumentException("npc_classes: duplicate " + npc);
        boolean gimmicks = false;
        if (object.has("gimmicks")) {
            JsonElement value = object.get("gimmicks");
            // Only a JSON boolean is accepted, so the string "true" or the number 1 fails.
            if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isBoolean()) throw new IllegalArgumentException("gimmicks must be true or false");
            gimmicks = value.getAsBoolean();
        }
        var members = new ArrayList<Member>();
        // members is required: array throws on a missing key, a non-array or more than six
        // entries.
        for (JsonElement member : array(object, "members", 6)) {
            int index = members.size() + 1;
            members.add(at("member " + index, () -> member(member)));
        }
        // An empty array passes array, so emptiness has to be refused here.
        if (members.isEmpty()) throw new IllegalArgumentException("members: at least one member");
        return new TeamDefinition(id, members, gimmicks, levels, mode, classes);
    }

    private static Member member(JsonElement value) {
        if (value == null || !value.isJsonObject()) throw new IllegalArgumentException("Expected an object");
        JsonObject object = value.getAsJsonObject();
        keys(object, Set.of("species", "moves", "ability", "nature", "item", "ivs", "evs"));
        // A missing species reaches string as null and fails with the prefix "species: Expected a
        // string".
        String species = name(object, "species", true);
        var moves = new ArrayList<String>();
        // Allows up to four moves, each a NAME of at most 64 characters. contains is a linear
        // scan, but the list never holds more than four.
        if (object.has("moves")) for (JsonElement move : array(object, "moves", 4)) {
            String name = at("moves", () -> string(move, 64));
            if (!NAME.matcher(name).matches() || moves.contains(name)) throw new IllegalArgumentException("moves: invalid or repeated " + shorten(name));
            moves.add(name);
        }
        // Unlike species, ability and nature, an item needs a full namespace:path id, and leaving
        // it out gives "".
        String item = object.has("item") ? at("item", () -> identifier(string(object.get("item"), 160))) : "";
        Map<String, Integer> evs = stats(object, "evs", 252);
        // stats caps each EV at 252 and this line caps the total at 510, so 252+252+6 passes and
        // 252+252+7 fails.
        if (evs.values().stream().mapToInt(Integer::intValue).sum() > 510) throw new IllegalArgumentException("evs: total above 510");
        // An absent ivs or evs object gives an empty map, not six zeros.
        return new Member(species, List.copyOf(moves), name(object, "ability", false), name(object, "nature", false),
                item, stats(object, "ivs", 31), evs);
    }

    private static String name(JsonObject object, String key, boolean required) {
        // Only optional keys may be absent; a missing required key falls through and fails in
        // string.
        if (!required && !object.has(key)) return "";
        String name = at(key, () -> string(object.get(key), 64));
        if (!NAME.matcher(name).matches()) throw new IllegalArgumentException(key + ": invalid name " + shorten(name));
        return name;
    }

    private static Map<String, Integer> stats(JsonObject object, String key, int max) {
        var result = new LinkedHashMap<String, Integer>();
        if (!object.has(key)) return Map.of();
        if (!object.get(key).isJsonObject()) throw new IllegalArgumentException(key + ": expected an object");
        JsonObject stats = object.getAsJsonObject(key);
        // at is used here only to prefix the key, and the Supplier returns null because keys
        // returns nothing.
        at(key, () -> { keys(stats, STATS); return null; });
        // Each value gets its own prefix, such as "evs.speed: ...".
        stats.entrySet().forEach(e -> result.put(e.getKey(), at(key + "." + e.getKey(), () -> number(e.getValue(), 0, max))));
        return Map.copyOf(result);
    }

    private static Iterable<JsonElement> array(JsonObject object, String key, int max) {
        JsonElement value = object.get(key);
        if (value == null || !value.isJsonArray() || value.getAsJsonArray().size() > max)
            throw new IllegalArgumentException(key + ": expected an array of at most " + max);
        return value.getAsJsonArray();
    }

    /** Runs a read and prefixes its failure with where it happened. */
    private static <T> T at(String where, java.util.function.Supplier<T> read) {
        // Prefixes stack through nested calls: an HP EV of 300 in the second member gives "member
        // 2: evs.hp: Number 300 outside whole 0..252".
        try { return read.get(); }
        catch (IllegalArgumentException e) { throw new IllegalArgumentException(where + ": " + e.getMessage(), e); }
    }

    private static String shorten(String text) {
        // Keeps echoed input to 64 characters plus an ellipsis so error messages stay short.
        return text == null ? "null" : text.length() > 64 ? text.substring(0, 64) + "…" : text;
    }
}
