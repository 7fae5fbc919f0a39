/*
 * Tests PointManager's balances and its all-or-nothing charges, plus reloads of PointManager and
 * StreakManager. A bounty claim or reroll changes memory only once the ledger file is saved. The
 * tests check the saved state by reloading, and also by blocking the save and by damaging the
 * ledger. Each test starts from an absent ledger.
 */
package com.example.cobblechallenge.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PointManagerTest {
    private static final Path CONFIG = FabricLoader.getInstance().getConfigDir();
    /**
     * The ledger file that the tests delete, block and overwrite.
     */
    private static final Path LEDGER = CONFIG.resolve("cobble_challenge_points.json");
    private final UUID player = UUID.randomUUID();

    @BeforeEach
    void fresh() throws IOException {
        Files.deleteIfExists(LEDGER);
        // Loading with no ledger file gives each test a zero balance.
        PointManager.load();
    }

    @Test
    void removePointsRefusesAnOverdraft() {
        PointManager.addPoints(player, 100);
        // Asking for more than the balance is refused, and the balance stays as it was.
        assertFalse(PointManager.removePoints(player, 101));
        assertEquals(100, PointManager.getPoints(player));
        assertTrue(PointManager.removePoints(player, 100));
        assertEquals(0, PointManager.getPoints(player));
    }

    @Test
    void bountySlotPaysOnceAndTheThirdAddsThePerfectDay() {
        String day = "2025-03-10";
        // Each slot pays once per day. A repeat pays 0.
        assertEquals(500, PointManager.commitBountyReward(player, day, 0, 500, 0));
        assertEquals(0, PointManager.commitBountyReward(player, day, 0, 500, 0));
        assertEquals(800, PointManager.commitBountyReward(player, day, 1, 800, 0));
        // The third slot adds the perfect-day bonus. The total of 4800 is 500 + 800 + 1500 + the
        // bonus, so the bonus is 2000 here.
        assertEquals(1500 + BountyClaimRules.PERFECT_DAY_BONUS, PointManager.commitBountyReward(player, day, 2, 1500, 0));
        assertEquals(4800, PointManager.getPoints(player));
        // Slots 0, 1 and 2 set bits 1, 2 and 4, which makes 7. Another day has its own empty mask.
        assertEquals(7, PointManager.bountyClaimMask(player, day));
        assertEquals(0, PointManager.bountyClaimMask(player, "2025-03-11"));
        // A day that is not a date is refused with -1.
        assertEquals(-1, PointManager.commitBountyReward(player, "yesterday", 0, 500, 0));
    }

    @Test
    void rerollChargeStoresItsReceipt() {
        UUID session = UUID.randomUUID();
        PointManager.addPoints(player, 120);
        // A cost of 200 against a balance of 120 is refused, and no receipt is written.
        assertFalse(PointManager.commitDraftReroll(player, session, 1, 200));
        assertNull(PointManager.draftReceipt(player));
        assertTrue(PointManager.commitDraftReroll(player, session, 1, 50));
        // 120 - 50 = 70, and the receipt keeps the session and the reroll count.
        assertEquals(70, PointManager.getPoints(player));
        assertEquals(new PointData.DraftReceipt(session, 1), PointManager.draftReceipt(player));
    }

    @Test
    void chargeThatCannotBeSavedChangesNothing() throws IOException {
        PointManager.addPoints(player, 1000);
        // A folder in the ledger's place cannot be replaced by the saved file.
        Path blocker = Files.createDirectories(LEDGER.resolve("blocker"));
        try {
            assertFalse(PointManager.commitDraftReroll(player, UUID.randomUUID(), 1, 50));
            assertEquals(-1, PointManager.commitBountyReward(player, "2025-03-10", 0, 500, 0));
            // Both failed commits left the balance, the receipt and the mask untouched.
            assertEquals(1000, PointManager.getPoints(player));
            assertNull(PointManager.draftReceipt(player));
            assertEquals(0, PointManager.bountyClaimMask(player, "2025-03-10"));
        } finally {
            // The inner folder must go first, because the ledger path is a folder too and only an
            // empty one can be deleted.
            Files.delete(blocker);
            Files.delete(LEDGER);
        }
    }

    @Test
    void storesReloadWhatTheySaved() throws IOException {
        UUID session = UUID.randomUUID();
        PointManager.addPoints(player, 300);
        assertTrue(PointManager.commitDraftReroll(player, session, 2, 100));
        PointManager.addPoints(player, 5);
        PointManager.save();
        StreakManager.incrementStreak(player);
        StreakManager.incrementStreak(player);
        StreakManager.save();
        PointManager.load();
        StreakManager.load();
        // 300 - 100 + 5 = 205 after the reload.
        assertEquals(205, PointManager.getPoints(player));
        assertEquals(new PointData.DraftReceipt(session, 2), PointManager.draftReceipt(player));
        // Two increments reload as a streak of 2.
        assertEquals(2, StreakManager.getStreak(player));

        // A damaged ledger is kept on disk and refuses charges.
        String damaged = "{\"balances\":{\"" + player + "\":-1}}";
        Files.writeString(LEDGER, damaged);
        PointManager.load();
        // The loaded negative balance is not accepted, and adding and saving here leave the file
        // exactly as written.
        PointManager.addPoints(player, 10);
        PointManager.save();
        // Even a zero-cost reroll is refused while the ledger is damaged.
        assertFalse(PointManager.commitDraftReroll(player, session, 3, 0));
        assertEquals(damaged, Files.readString(LEDGER));
    }
}
