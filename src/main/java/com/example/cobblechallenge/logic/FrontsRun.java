/*
 * Tracks one run through a FrontsCourse: a fixed roster split into two teams, the number of waves
 * cleared, and whether a wave battle is in progress. begin hands out a random token for the
 * current wave, and only finish or retry with that same token changes the fight state, so a result
 * carrying an old token is ignored. The run is done once every wave is cleared, or after one loss
 * or an abandon.
 */
package com.example.cobblechallenge.logic;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/** Tokenized state for one two-front course run. */
public final class FrontsRun {
    public final FrontsCourse course;
    private final List<UUID> roster;

    /**
     * A bare start, or start: followed by the course's own level, keeps that level; otherwise only
     * the listed steps from 50 to 100 are accepted. With a course level of 55, start:55 gives 55
     * and start:65 throws.
     */
    public static int startLevel(String action, int fallback) {
        if ("start".equals(action) || ("start:" + fallback).equals(action)) return fallback;
        return switch (action) {
            case "start:50" -> 50;
            case "start:60" -> 60;
            case "start:70" -> 70;
            case "start:80" -> 80;
            case "start:90" -> 90;
            case "start:100" -> 100;
            default -> throw new IllegalArgumentException(
                    "Choose a valid difficulty and reopen Two Fronts.");
        };
    }
    public final int level;
    private int cleared;
    private UUID fighting;
    private final UUID runId = UUID.randomUUID();
    private boolean failed;

    public List<UUID> roster() { return roster; }

    public FrontsRun(FrontsCourse course, List<UUID> roster) {
        this(course, roster, "start");
    }

    public FrontsRun(FrontsCourse course, List<UUID> roster, String action) {
        this.course = course;
        level = startLevel(action, course.level());
        // The roster must hold exactly two teams of course size with no null or repeated entries,
        // so size 3 needs six distinct UUIDs.
        if (roster.size() != 2 * course.size() || roster.stream().anyMatch(Objects::isNull)
                || new HashSet<>(roster).size() != roster.size())
            throw new IllegalArgumentException("Fill both teams with distinct Pokémon.");
        this.roster = List.copyOf(roster);
    }

    public int cleared() { return cleared; }
    /**
     * The position combines the run's random id with the cleared count, so it changes after every
     * won wave.
     */
    public String position() { return runId + ":" + cleared; }
    public boolean fighting() { return fighting != null; }
    public boolean done() { return failed || cleared == course.waves().size(); }
    /**
     * Abandon succeeds only on an unfinished run, between fights, and when the caller's position
     * is current; a position taken before the last cleared wave is refused.
     */
    public boolean abandon(String expectedPosition) {
        if (done() || fighting() || !position().equals(expectedPosition)) return false;
        failed = true;
        return true;
    }
    public FrontsCourse.Wave wave() { return course.waves().get(cleared); }
    public List<UUID> activeTeam() {
        // Front 0 uses the first course.size roster entries and front 1 the next ones: with size
        // 3, side 1 is subList(3, 6).
        int start = wave().side() * course.size();
        return roster.subList(start, start + course.size());
    }
    /**
     * The whole roster must be present, not only the team on the current front.
     */
    public boolean intact(Set<UUID> present) { return present.containsAll(roster); }
    public UUID begin() {
        if (done() || fighting()) throw new IllegalStateException("Wave unavailable");
        return fighting = UUID.randomUUID();
    }
    /**
     * Clears the fight without changing progress, so the same wave can be begun again; any other
     * token is ignored.
     */
    public void retry(UUID token) { if (token != null && token.equals(fighting)) fighting = null; }
    public boolean finish(UUID token, boolean victory) {
        if (token == null || !token.equals(fighting)) return false;
        fighting = null;
        // A win advances to the next wave; a loss ends the run as failed.
        if (victory) cleared++;
        else failed = true;
        return true;
    }
}
