/*
 * Exercises the draft recovery rules: when a saved draft may resume, how the reroll price grows
 * and when it can be paid, and DraftSelectionJournal. The journal is checked for its save and load
 * round trip, its choice between current and pending selections, pause and resume, and validation.
 * The journal writes under the directory named by the host.runDir system property, so each test
 * points that property at a temporary folder and restores the previous value afterwards. The
 * selection helper builds records that differ only in phase, round, reroll count and the sizes of
 * the picked and offered lists.
 */
package com.example.cobblechallenge.logic;

import static java.util.Collections.nCopies;
import static org.junit.jupiter.api.Assertions.*;

import com.example.cobblechallenge.network.StartDraftPayload.DraftOption;
import com.example.cobblechallenge.util.PointData.DraftReceipt;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DraftSelectionJournalTest {
    @TempDir Path run;
    private String previousRun;
    private final UUID player = UUID.randomUUID(), session = UUID.randomUUID();
    private final List<String> party = List.of("{id:1}", "{id:2}");

    /**
     * setProperty returns the previous value, which restoreRun puts back or clears.
     */
    @BeforeEach void useTempRun() { previousRun = System.setProperty("host.runDir", run.toString()); }
    @AfterEach void restoreRun() { if (previousRun == null) System.clearProperty("host.runDir"); else System.setProperty("host.runDir", previousRun); }

    /**
     * Every selection shares the player, session, the party's fingerprint and seed 42, so records
     * differ only in the values passed here.
     */
    private DraftSelectionJournal.Selection selection(String phase, int round, int rerolls, int picks, int options) {
        var view = new DraftOption("pikachu", "Pikachu", "Electric", "None", 1, 2, 3, 4, 5, 6, List.of("Thunderbolt"));
        return new DraftSelectionJournal.Selection(player, session, DraftSelectionJournal.fingerprint(party), phase, round,
                rerolls, 42L, nCopies(picks, "{p}"), nCopies(options, "{o}"),
                nCopies(options, view));
    }

    @Test
    void resumeNeedsAgreeingRoundPicksAndOffer() {
        // The accepted cases have the second value one below the first, the fourth equal to the
        // first and the fifth equal to the third; the refusals break one of these. A null or
        // out-of-range round such as 0 or 7 is refused, and so is an offer of 0 or 4.
        assertTrue(DraftResumeState.canResume(3, 2, 3, 3, 3));
        assertTrue(DraftResumeState.canResume(6, 5, 1, 6, 1));
        assertFalse(DraftResumeState.canResume(null, 0, 3, 1, 3));
        assertFalse(DraftResumeState.canResume(0, -1, 3, 0, 3));
        assertFalse(DraftResumeState.canResume(7, 6, 3, 7, 3));
        assertFalse(DraftResumeState.canResume(3, 3, 3, 3, 3));
        assertFalse(DraftResumeState.canResume(3, 2, 0, 3, 0));
        assertFalse(DraftResumeState.canResume(3, 2, 4, 3, 4));
        assertFalse(DraftResumeState.canResume(3, 2, 3, 3, 2));
        assertFalse(DraftResumeState.canResume(3, 2, 3, 2, 3));
    }

    @Test
    void rerollPriceDoublesUntilItOverflowsAndMustMatchWhatWasShown() {
        // The price doubles per reroll: 50, then 100, 200, and 400 after 3.
        assertEquals(50, DraftRerollRules.price(50, 0));
        assertEquals(400, DraftRerollRules.price(50, 3));
        assertEquals(1 << 30, DraftRerollRules.price(1, 30));
        // Java masks a long shift count to 6 bits, so 1 << 64 would equal 1; a count of 64 is
        // reported as unrepresentable.
        assertFalse(DraftRerollRules.priceRepresentable(1, 64)); // a shift by 64 would wrap to 1
        // 2 × 2^30 is 2^31, one past Integer.MAX_VALUE, so price caps at MAX_VALUE instead of
        // wrapping negative.
        assertFalse(DraftRerollRules.priceRepresentable(2, 30));
        assertFalse(DraftRerollRules.priceRepresentable(50, -1));
        assertEquals(Integer.MAX_VALUE, DraftRerollRules.price(2, 30));
        // A zero base stays zero at any reroll count, so it never overflows.
        assertTrue(DraftRerollRules.priceRepresentable(0, Integer.MAX_VALUE));
        assertEquals(0, DraftRerollRules.price(0, Integer.MAX_VALUE));
        assertFalse(DraftRerollRules.sameOffer(7L, 8L));
        // Payment needs the flag true, a balance of at least the price, and the price equal to the
        // one shown: 99 < 100 fails, and a shown 50 against 100 fails.
        assertTrue(DraftRerollRules.canPay(true, 100, 100, 100));
        assertFalse(DraftRerollRules.canPay(false, 100, 100, 100));
        assertFalse(DraftRerollRules.canPay(true, 99, 100, 100));
        assertFalse(DraftRerollRules.canPay(true, 500, 100, 50));
    }

    @Test
    void journalRoundTripsAndPendingCountsOnlyOncePaid() throws IOException {
        assertNull(DraftSelectionJournal.load(player));
        // pending is the next reroll of current: same session and round, rerolls 2 instead of 1.
        var current = selection("SELECTING", 2, 1, 1, 3);
        var pending = selection("SELECTING", 2, 2, 1, 3);
        assertTrue(DraftSelectionJournal.save(new DraftSelectionJournal.Journal(current, pending)));
        var journal = DraftSelectionJournal.load(player);
        assertEquals(new DraftSelectionJournal.Journal(current, pending), journal);
        assertSame(journal.current(), DraftSelectionJournal.resolve(journal, null));
        // A receipt selects pending only when both its session and its reroll count, 2, match; any
        // other receipt or none leaves current in force.
        assertSame(journal.current(), DraftSelectionJournal.resolve(journal, new DraftReceipt(session, 1)));
        assertSame(journal.current(), DraftSelectionJournal.resolve(journal, new DraftReceipt(UUID.randomUUID(), 2)));
        assertSame(journal.pending(), DraftSelectionJournal.resolve(journal, new DraftReceipt(session, 2)));
        // A pending offer that is not the next reroll of the same session is never written.
        assertFalse(DraftSelectionJournal.save(new DraftSelectionJournal.Journal(current, selection("SELECTING", 2, 3, 1, 3))));
        // Round 2 with 2 picks breaks the rule that picks lag the round by one.
        assertFalse(DraftSelectionJournal.save(new DraftSelectionJournal.Journal(selection("SELECTING", 2, 1, 2, 3), null)));
        Path file = run.resolve("config/cobble_challenge/recovery/draft/journal/" + player + ".json");
        // A record missing most of its fields and text that is not JSON must both fail to load
        // with an IOException.
        Files.writeString(file, "{\"current\":{\"player\":\"" + player + "\"}}");
        assertThrows(IOException.class, () -> DraftSelectionJournal.load(player));
        Files.writeString(file, "not json");
        assertThrows(IOException.class, () -> DraftSelectionJournal.load(player));
    }

    @Test
    void pauseAndResumeKeepSessionAndRerolls() {
        // Round 4 with 3 picks and 2 options is a resumable SELECTING state.
        var paused = DraftSelectionJournal.pause(selection("SELECTING", 4, 2, 3, 2));
        assertEquals("PAUSED", paused.phase());
        // Resuming against a new party keeps the session and rerolls but takes the new party's
        // fingerprint.
        var resumed = DraftSelectionJournal.resume(paused, List.of("{id:3}"));
        assertEquals(List.of("SELECTING", session, 2, 4, 3), List.of(resumed.phase(), resumed.session(), resumed.rerolls(),
                resumed.round(), resumed.picked().size()));
        assertEquals(DraftSelectionJournal.fingerprint(List.of("{id:3}")), resumed.backupHash());
        assertNotEquals(paused.backupHash(), resumed.backupHash());
        // Only a selecting draft can be paused; a BATTLE one throws.
        assertThrows(IllegalStateException.class, () -> DraftSelectionJournal.pause(selection("BATTLE", 6, 0, 6, 0)));
        // resume accepts only a paused selection.
        assertThrows(IllegalStateException.class, () -> DraftSelectionJournal.resume(resumed, party));
    }

    @Test
    void validateRefusesAnotherPlayersOrDamagedSelection() throws IOException {
        // A finished draft, round 6 with 6 picks and no offer, is valid for its owner.
        DraftSelectionJournal.validate(selection("BATTLE", 6, 0, 6, 0), player);
        assertThrows(IOException.class, () -> DraftSelectionJournal.validate(selection("SELECTING", 1, 0, 0, 3), UUID.randomUUID()));
        // Each breaks one rule: round 7, too few picks for the round, an unknown phase, negative
        // rerolls, more picks than rounds, and a pause with nothing offered.
        for (var bad : List.of(selection("SELECTING", 7, 0, 6, 3), selection("SELECTING", 2, 0, 0, 3), selection("DONE", 1, 0, 0, 3),
                selection("SELECTING", 1, -1, 0, 3), selection("BATTLE", 6, 0, 7, 0), selection("PAUSED", 1, 0, 0, 0)))
            assertThrows(IOException.class, () -> DraftSelectionJournal.validate(bad, player), bad.toString());
        var s = selection("BATTLE", 1, 0, 0, 1);
        // A fingerprint that is not the party's, and a null entry among the picks, are both
        // refused.
        for (var bad : List.of(new DraftSelectionJournal.Selection(player, session, "abc", "BATTLE", 1, 0, 1L, s.picked(), s.options(), s.views()),
                new DraftSelectionJournal.Selection(player, session, s.backupHash(), "BATTLE", 1, 0, 1L, Arrays.asList("{p}", null), s.options(), s.views())))
            assertThrows(IOException.class, () -> DraftSelectionJournal.validate(bad, player));
    }
}
