/*
 * Pure helpers for the weekly challenge: the UTC week key, the score ordering and the comparison
 * messages shown after a win.
 */
package com.example.cobblechallenge.logic;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;

public final class WeeklyRules {
    private WeeklyRules() {}

    /**
     * The key is the ISO date of the Monday that starts the UTC week. A Sunday late at night UTC
     * still maps to the preceding Monday, and a Monday maps to itself.
     */
    public static String week(Instant instant) {
        return instant.atZone(ZoneOffset.UTC).toLocalDate()
                .with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).toString();
    }

    // Turns are primary; elapsed seconds deliberately breaks a tie.
    public static boolean better(int turns, long seconds, int oldTurns, long oldSeconds) {
        // For example, 12 turns in 90s beats 12 turns in 95s, and 11 turns in 300s beats both.
        return turns < oldTurns || turns == oldTurns && seconds < oldSeconds;
    }

    public static String comparison(int turns, long seconds, WeeklyChallenge.Score previous) {
        if (previous == null) return "First ranked finish this week: " + turns + " turns.";
        if (turns < previous.turns())
            return "Weekly best! " + (previous.turns() - turns) + " fewer turns than your previous best.";
        if (turns == previous.turns() && seconds < previous.seconds())
            return "Weekly best! Same turns, " + (previous.seconds() - seconds) + "s faster.";
        if (turns == previous.turns() && seconds == previous.seconds())
            return "You matched your best this week.";
        // This is reached only when the new result is worse than the previous score.
        return "Target to beat this week: " + previous.turns() + " turns / " + previous.seconds() + "s.";
    }
}
