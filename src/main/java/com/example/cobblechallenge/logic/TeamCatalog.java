/*
 * Indexes validated team definitions by id and picks a random one that matches a challenge's
 * level, mode and NPC class as well as a caller-supplied predicate. Construction refuses a
 * repeated id, so each id names exactly one team.
 */
package com.example.cobblechallenge.logic;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

/** The loaded Challenger teams by id, with the random pick used by challenges. */
public final class TeamCatalog {
    /**
     * Keeps the order of the given list, so with a seeded Random the same index always picks the
     * same team.
     */
    private final Map<String, TeamDefinition> teams = new LinkedHashMap<>();

    public TeamCatalog(List<TeamDefinition> definitions) {
        for (TeamDefinition team : definitions)
            if (teams.put(team.id(), team) != null) throw new IllegalArgumentException("Duplicate team id: " + team.id());
    }

    public int size() { return teams.size(); }

    public TeamDefinition get(String id) { return teams.get(id); }

    /**
     * A random team listed for this level and mode whose class filter admits npcClass and that
     * accept passes; null when none does. Teams without a class filter fit every NPC, so an empty
     * npcClass gets only those.
     */
    public TeamDefinition choose(int level, String mode, String npcClass, Predicate<TeamDefinition> accept, Random rnd) {
        List<TeamDefinition> fitting = teams.values().stream()
                .filter(team -> team.levels().contains(level) && team.mode().equals(mode)
                        && (team.npcClasses().isEmpty() || npcClass != null && team.npcClasses().contains(npcClass)))
                .filter(accept).toList();
        // Each fitting team has equal odds. Teams with empty levels never reach this list, because
        // contains(level) fails for them.
        return fitting.isEmpty() ? null : fitting.get(rnd.nextInt(fitting.size()));
    }
}
