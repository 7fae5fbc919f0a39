// Stand-in for Minecraft's Scoreboard (host, not rebuilt).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Teams by name and the team of each score holder (a player name). */
public class class_269 {
    private final Map<String, class_268> teams = new HashMap<>();
    private final Map<String, class_268> teamOf = new HashMap<>();

    public synchronized class_268 method_1153(String name) { return teams.get(name); }

    /** Adds a team; throws if one with that name exists. */
    public synchronized class_268 method_1171(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        class_268 team = new class_268(name);
        teams.put(name, team);
        return team;
    }

    public synchronized class_268 method_1164(String holder) { return teamOf.get(holder); }

    /** Puts the holder on the team, leaving any other team first. */
    public synchronized boolean method_1172(String holder, class_268 team) {
        if (teams.get(team.method_1197()) != team) return false;
        teamOf.put(holder, team);
        return true;
    }

    /** Takes the holder off that team; throws if the holder is not on it. */
    public synchronized void method_1157(String holder, class_268 team) {
        if (teamOf.get(holder) != team) throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.method_1197() + "'.");
        teamOf.remove(holder);
    }
}
