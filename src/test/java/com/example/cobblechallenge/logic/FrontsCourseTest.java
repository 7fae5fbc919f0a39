/*
 * Tests FrontsCourse parsing and FrontsRun progress, plus the WeeklyRules helpers. Courses are
 * parsed from JSON against a shared TeamCatalog. A run is then driven through begin, finish, retry
 * and abandon calls, and the test checks which player team is active and which stale calls are
 * ignored.
 */
package com.example.cobblechallenge.logic;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Instant;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

class FrontsCourseTest {
    /**
     * Four one-member teams with ids test:a1, test:a2, test:a3 and test:b1, the only ids a course
     * here may name.
     */
    private static final TeamCatalog TEAMS = new TeamCatalog(Stream.of("a1", "a2", "a3", "b1")
            .map(id -> TeamDefinition.parse("test:" + id, "{\"version\":1,\"members\":[{\"species\":\"pikachu\"}]}"))
            .toList());

    /**
     * Extra keys are spliced in ahead of the wave arrays, so each extra string must end with a
     * comma.
     */
    private static FrontsCourse course(String extra) {
        return FrontsCourse.parse("test:course", "{\"version\":1,\"level\":60," + extra
                + "\"waves_a\":[\"test:a1\",\"test:a2\",\"test:a3\"],\"waves_b\":[\"test:b1\"]}", TEAMS);
    }

    @Test
    void wavesFollowTheOrderAndDefaults() {
        var consecutive = course("");
        // With no team_size given, size() reports 3 even though the course has four waves.
        assertEquals(3, consecutive.size());
        assertFalse(consecutive.heal());
        // The default order plays all of waves_a, then waves_b.
        assertEquals(List.of("test:a1", "test:a2", "test:a3", "test:b1"),
                consecutive.waves().stream().map(w -> w.opponent().id()).toList());
        var alternating = course("\"order\":\"alternating\",\"team_size\":1,\"heal_between_waves\":true,");
        // Alternating takes one wave from each list in turn. Once waves_b runs out, the rest of
        // waves_a follows in order.
        assertEquals(List.of("test:a1", "test:b1", "test:a2", "test:a3"),
                alternating.waves().stream().map(w -> w.opponent().id()).toList());
        // Ordinals are zero-based positions in the merged order, so test:a2 in third place has
        // ordinal 2.
        assertEquals(2, alternating.waves().get(2).ordinal());
    }

    @Test
    void badCoursesAreRefused() {
        // Refused in turn: an unknown order value, a string where a boolean is needed, team_size
        // 4, an unknown key, a team id missing from the catalog, and an empty waves_a.
        assertThrows(IllegalArgumentException.class, () -> course("\"order\":\"random\","));
        assertThrows(IllegalArgumentException.class, () -> course("\"heal_between_waves\":\"true\","));
        assertThrows(IllegalArgumentException.class, () -> course("\"team_size\":4,"));
        assertThrows(IllegalArgumentException.class, () -> course("\"bonus\":1,"));
        assertThrows(IllegalArgumentException.class, () -> FrontsCourse.parse("test:c",
                "{\"version\":1,\"level\":60,\"waves_a\":[\"test:zz\"],\"waves_b\":[\"test:b1\"]}", TEAMS));
        assertThrows(IllegalArgumentException.class, () -> FrontsCourse.parse("test:c",
                "{\"version\":1,\"level\":60,\"waves_a\":[],\"waves_b\":[\"test:b1\"]}", TEAMS));
    }

    @Test
    void aRunUsesEachFrontsTeamAndIgnoresStaleResults() {
        var course = course("\"team_size\":1,\"order\":\"alternating\",");
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        // The same player listed twice is refused.
        assertThrows(IllegalArgumentException.class, () -> new FrontsRun(course, List.of(a, a)));
        // A start override of 55 is refused, while 90 is accepted below and replaces the course's
        // level 60.
        assertThrows(IllegalArgumentException.class, () -> new FrontsRun(course, List.of(a, b), "start:55"));
        var run = new FrontsRun(course, List.of(a, b), "start:90");
        assertEquals(90, run.level);
        // With team_size 1 and two players, the active team is a single player, starting with the
        // first.
        assertEquals(List.of(a), run.activeTeam());
        UUID first = run.begin();
        // Only one battle may be open at a time.
        assertThrows(IllegalStateException.class, run::begin);
        String before = run.position();
        assertTrue(run.finish(first, true));
        // A second finish for the same battle id is stale and returns false, so nothing is counted
        // twice.
        assertFalse(run.finish(first, true));
        assertEquals(List.of(b), run.activeTeam());
        // The position captured before the finish no longer matches, so the abandon is ignored.
        assertFalse(run.abandon(before));
        UUID second = run.begin();
        run.retry(second);
        // retry closes the second battle without counting a clear, so cleared stays 1.
        assertEquals(1, run.cleared());
        // Four waves remain unplayed, yet a lost finish is accepted and ends the run.
        assertTrue(run.finish(run.begin(), false));
        assertTrue(run.done());
    }

    @Test
    void weeklyScoresCompareByTurnsThenSeconds() {
        // 16 December 2026 is a Wednesday, and its week key is that week's Monday, 14 December.
        // The Monday itself maps to its own date.
        assertEquals("2026-12-14", WeeklyRules.week(Instant.parse("2026-12-16T23:59:00Z")));
        assertEquals("2026-12-14", WeeklyRules.week(Instant.parse("2026-12-14T00:00:00Z")));
        // Fewer turns win whatever the seconds. At equal turns fewer seconds win, and an exact tie
        // is not better.
        assertTrue(WeeklyRules.better(9, 500, 10, 1));
        assertTrue(WeeklyRules.better(10, 99, 10, 100));
        assertFalse(WeeklyRules.better(10, 100, 10, 100));
        var previous = new WeeklyChallenge.Score("u", "Ash", 10, 100);
        assertEquals("First ranked finish this week: 9 turns.", WeeklyRules.comparison(9, 5, null));
        // 8 turns against a previous best of 10 gives "2 fewer turns". At 10 turns, 96 s against
        // 100 s gives "4s faster".
        assertEquals("Weekly best! 2 fewer turns than your previous best.", WeeklyRules.comparison(8, 500, previous));
        assertEquals("Weekly best! Same turns, 4s faster.", WeeklyRules.comparison(10, 96, previous));
        assertEquals("You matched your best this week.", WeeklyRules.comparison(10, 100, previous));
        assertEquals("Target to beat this week: 10 turns / 100s.", WeeklyRules.comparison(11, 1, previous));
    }
}
