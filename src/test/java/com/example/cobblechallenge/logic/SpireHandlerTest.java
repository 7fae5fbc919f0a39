/*
 * Tests the static SpireHandler run state for one random player. It covers floor climbing, the
 * perk offered after the fifth clear, the level curve, and how finishing a run records the best
 * floor in SpireLeaderboard. Runs live in shared static state, so every test ends by finishing the
 * run and turning perks back on.
 */
package com.example.cobblechallenge.logic;

import static org.junit.jupiter.api.Assertions.*;

import com.example.cobblechallenge.util.CobbleChallengeConfig;

import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SpireHandlerTest {
    private final UUID id = UUID.randomUUID();

    @AfterEach
    void reset() {
        CobbleChallengeConfig.enableSpirePerks = true;
        // Without this, an unfinished run would carry into the next test, which uses a new id but
        // shares the static store.
        SpireHandler.finish(id);
    }

    private void win(int floors) {
        // Each call counts as one won floor.
        for (int i = 0; i < floors; i++) SpireHandler.clear(id);
    }

    @Test
    void winsClimbAndASecondStartContinues() {
        assertEquals(0, SpireHandler.getCurrentFloor(id));
        assertTrue(SpireHandler.begin(id));
        assertEquals(1, SpireHandler.getCurrentFloor(id));
        win(2);
        // begin returns false when a run is already active and keeps its floor, so the run
        // continues.
        assertFalse(SpireHandler.begin(id));
        assertEquals(3, SpireHandler.getCurrentFloor(id));
        assertTrue(SpireHandler.level(3) > SpireHandler.level(2));
        // The level rises with the floor but is capped at 100.
        assertEquals(100, SpireHandler.level(500));
    }

    @Test
    void onlyTheBossFloorOffersAPerkAndAPerkClearsIt() {
        SpireHandler.begin(id);
        // Floors 1 to 4 offer nothing, so a perk taken now is refused.
        for (int floor = 1; floor < 5; floor++) assertFalse(SpireHandler.clear(id), "floor " + floor);
        assertFalse(SpireHandler.takePerk(id, "REST"));
        assertTrue(SpireHandler.clear(id));
        assertEquals(6, SpireHandler.getCurrentFloor(id));
        // An unknown perk name is refused without using up the offer, while RISK is taken and a
        // second perk is then refused.
        assertFalse(SpireHandler.takePerk(id, "NAP"));
        assertTrue(SpireHandler.takePerk(id, "RISK"));
        assertFalse(SpireHandler.takePerk(id, "REST"));
    }

    @Test
    void noPerkWhenPerksAreOff() {
        CobbleChallengeConfig.enableSpirePerks = false;
        SpireHandler.begin(id);
        win(4);
        // With perks off, the fifth clear returns false like any other floor.
        assertFalse(SpireHandler.clear(id));
        assertFalse(SpireHandler.takePerk(id, "REST"));
    }

    @Test
    void endingARunKeepsTheBestFloor() {
        SpireHandler.begin(id);
        win(3);
        // Three clears leave the player on floor 4, and finish records 3 as the best and returns
        // true for the new record.
        assertTrue(SpireHandler.finish(id));
        assertFalse(SpireHandler.hasActiveRun(id));
        assertEquals(3, SpireLeaderboard.getBestFloor(id));
        SpireHandler.begin(id);
        assertEquals(1, SpireHandler.getCurrentFloor(id));
        win(1);
        // One clear does not beat 3, so finish returns false and the best is kept. Finishing again
        // with no run active also returns false.
        assertFalse(SpireHandler.finish(id));
        assertEquals(3, SpireLeaderboard.getBestFloor(id));
        assertFalse(SpireHandler.finish(id));
    }
}
