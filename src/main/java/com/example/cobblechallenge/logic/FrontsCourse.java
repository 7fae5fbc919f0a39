/*
 * Parses and validates a JSON course for the two-front mode into an immutable record whose waves
 * are already in play order. parse checks the allowed keys and ranges, and side resolves each
 * wave's team name through the catalog. The two fronts are then merged either one after the other
 * or interleaved.
 */
package com.example.cobblechallenge.logic;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Validated two-front wave course. */
public record FrontsCourse(String id, int size, int level, boolean heal, List<Wave> waves) {
    public record Wave(int side, int ordinal, TeamDefinition opponent) {}
    /**
     * waves is replaced by an unmodifiable copy, so later changes to the caller's list do not
     * reach the course.
     */
    public FrontsCourse { waves = List.copyOf(waves); }

    public static FrontsCourse parse(String id, String json, TeamCatalog teams) {
        TeamDefinition.identifier(id);
        JsonObject object = TeamDefinition.document(json);
        // Only these keys are allowed. version must be exactly 1, team_size runs from 1 to 3 with
        // 3 as the default, and level runs from 1 to 100 with no default.
        TeamDefinition.keys(object, Set.of("version", "team_size", "level", "order",
                "heal_between_waves", "waves_a", "waves_b"));
        TeamDefinition.number(object.get("version"), 1, 1);
        int size = object.has("team_size") ? TeamDefinition.number(object.get("team_size"), 1, 3) : 3;
        int level = TeamDefinition.number(object.get("level"), 1, 100);
        // order defaults to consecutive and must be either consecutive or alternating.
        String order = object.has("order") ? TeamDefinition.string(object.get("order"), 20)
                : "consecutive";
        if (!Set.of("consecutive", "alternating").contains(order)) {
            throw new IllegalArgumentException("Invalid wave order");
        }
        boolean heal = false;
        if (object.has("heal_between_waves")) {
            JsonElement value = object.get("heal_between_waves");
            // heal_between_waves must be a JSON boolean when present; a quoted "true" is rejected.
            if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isBoolean())
                throw new IllegalArgumentException("Invalid heal flag");
            heal = value.getAsBoolean();
        }
        List<Wave> a = side(object.get("waves_a"), 0, teams);
        List<Wave> b = side(object.get("waves_b"), 1, teams);
        List<Wave> route = new ArrayList<>();
        if (order.equals("consecutive")) { route.addAll(a); route.addAll(b); }
        else for (int i = 0; i < Math.max(a.size(), b.size()); i++) {
            if (i < a.size()) route.add(a.get(i));
            if (i < b.size()) route.add(b.get(i));
        }
        return new FrontsCourse(id, size, level, heal, route);
    }

    private static List<Wave> side(JsonElement value, int side, TeamCatalog teams) {
        // Each front must be a JSON array of 1 to 8 entries; a missing front fails the same way.
        if (value == null || !value.isJsonArray() || value.getAsJsonArray().isEmpty()
                || value.getAsJsonArray().size() > 8)
            throw new IllegalArgumentException("Each front needs 1–8 waves");
        ArrayList<Wave> result = new ArrayList<>();
        for (JsonElement item : value.getAsJsonArray()) {
            String id = TeamDefinition.identifier(TeamDefinition.string(item, 160));
            TeamDefinition team = teams.get(id);
            if (team == null) throw new IllegalArgumentException("Unknown wave team: " + id);
            // ordinal counts from 1 within its own front, so the first entry of waves_b is ordinal
            // 1 on side 1.
            result.add(new Wave(side, result.size() + 1, team));
        }
        return result;
    }
}
