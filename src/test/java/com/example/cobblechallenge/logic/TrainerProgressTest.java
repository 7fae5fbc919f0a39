/*
 * Tests TrainerProgress.apply, which folds one battle Outcome into counters for badges, rivals,
 * records and seals. It returns a change record whose flags the assertions read. The tests also
 * check decode's strict reading of Gson output and claimStamp's once-per-week rule.
 */
package com.example.cobblechallenge.logic;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class TrainerProgressTest {
    private static TrainerProgress.Outcome win(String mode, int level, int turns, long seconds) {
        // A won battle with the trailing flag false and 0 as the final number.
        return new TrainerProgress.Outcome(mode, level, true, turns, seconds, false, 0);
    }

    @Test
    void badgesCountFirstAndMasteryOnlyOnTheFifthWin() {
        var p = new TrainerProgress();
        // The first win at level 30 earns the first badge. Wins in any mode then add up toward
        // mastery.
        assertTrue(p.apply(win("STANDARD", 30, 0, 0)).firstBadge());
        for (int i = 0; i < 3; i++) assertFalse(p.apply(win("COOP", 30, 0, 0)).masteredBadge());
        // This is the fifth win at level 30: one standard, three coop, then this one. It is the
        // only one that reports mastery, and the sixth does not.
        assertTrue(p.apply(win("STANDARD", 30, 0, 0)).masteredBadge());
        assertFalse(p.apply(win("STANDARD", 30, 0, 0)).masteredBadge());
        // Level 30 uses slot 2, which counts all six wins.
        assertEquals(6, p.badges[2]);
        // Levels off the ten-step grid never earn a badge.
        p.apply(win("STANDARD", 35, 0, 0));
        // The win at 35 is off the grid, so only level 30 counts and the collector progress stays
        // 1.
        assertEquals(1, TrainerProgress.Exploit.COLLECTOR.progress(p));
    }

    @Test
    void aStandardLossMakesARivalThatOnlyAStandardWinAvenges() {
        var p = new TrainerProgress();
        p.apply(new TrainerProgress.Outcome("STANDARD", 50, false, 9, 60, false, 0));
        // The standard loss at level 50 marks slot 4.
        assertTrue(p.rivals[4]);
        // A coop win does not clear the rival.
        assertFalse(p.apply(win("COOP", 50, 0, 0)).revenge());
        var change = p.apply(win("STANDARD", 50, 0, 0));
        assertTrue(change.revenge());
        // Revenge unlocks cc_comeback once, and a later win at 50 reports no revenge.
        assertEquals(List.of("cc_comeback"), change.unlocked());
        assertFalse(p.apply(win("STANDARD", 50, 0, 0)).revenge());
    }

    @Test
    void recordsPreferFewerTurnsThenFewerSecondsAndNeverStoreZero() {
        var p = new TrainerProgress();
        // A win with 0 turns stores no record, so zero never becomes an unbeatable best.
        assertFalse(p.apply(win("DRAFT", 30, 0, 5)).record());
        assertTrue(p.apply(win("DRAFT", 30, 10, 100)).record());
        assertEquals(10, p.bestTurns[12]);
        // 11 turns is worse than 10 whatever the seconds. 10 turns at 99 s beats 100 s, and
        // repeating it is only a tie.
        assertFalse(p.apply(win("DRAFT", 30, 11, 1)).record());
        assertTrue(p.apply(win("DRAFT", 30, 10, 99)).record());
        assertFalse(p.apply(win("DRAFT", 30, 10, 99)).record());
        assertEquals(99, p.bestSeconds[12]);
        // The Spire's record is a new best floor.
        assertTrue(p.apply(new TrainerProgress.Outcome("SPIRE", 50, true, 3, 3, false, 4)).record());
        assertFalse(p.apply(new TrainerProgress.Outcome("SPIRE", 50, true, 3, 3, false, 4)).record());
    }

    @Test
    void signatureBattlesOnlySetTheirSeal() {
        var p = new TrainerProgress();
        p.apply(new TrainerProgress.Outcome("SIGNATURE", 30, true, 5, 5, true, 0));
        p.apply(new TrainerProgress.Outcome("SIGNATURE", 40, false, 5, 5, true, 0));
        // Two signature battles leave signatureSeals at 4, and no win, loss or clean-win counter
        // moves.
        assertEquals(4, p.signatureSeals);
        assertEquals(0, p.wins + p.losses + p.cleanWins);
        // An unknown mode name is rejected.
        assertThrows(IllegalArgumentException.class, () -> p.apply(win("ARENA", 30, 1, 1)));
    }

    @Test
    void decodeRoundTripsAndRefusesBadDocuments() {
        var p = new TrainerProgress();
        p.apply(win("STANDARD", 10, 4, 40));
        String json = new com.google.gson.Gson().toJson(p);
        // decode reads Gson's own output back.
        assertEquals(4, TrainerProgress.decode(json).bestTurns[0]);
        // A quoted number is refused. A fractional one fails exact integer conversion with
        // ArithmeticException. Version 2 and a non-object document are refused.
        assertThrows(IllegalArgumentException.class, () -> TrainerProgress.decode(json.replace("\"wins\":1", "\"wins\":\"1\"")));
        assertThrows(ArithmeticException.class, () -> TrainerProgress.decode(json.replace("\"wins\":1", "\"wins\":1.5")));
        assertThrows(IllegalArgumentException.class, () -> TrainerProgress.decode(json.replace("\"version\":1", "\"version\":2")));
        assertThrows(IllegalArgumentException.class, () -> TrainerProgress.decode("[]"));
    }

    @Test
    void aWeeklyStampIsClaimedOncePerCompletedWeek() {
        var p = new TrainerProgress();
        p.contributionWeek = "2026-12-07";
        // The stamp is claimed only when the set holds the player's contributionWeek, and only
        // once.
        assertFalse(p.claimStamp(java.util.Set.of("2026-11-30")));
        assertTrue(p.claimStamp(java.util.Set.of("2026-12-07")));
        assertFalse(p.claimStamp(java.util.Set.of("2026-12-07")));
        assertEquals(1, p.communityStamps);
    }
}
