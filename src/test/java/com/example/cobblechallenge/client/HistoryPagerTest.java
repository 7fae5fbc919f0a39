/*
 * Checks the history pager's request throttling and reply matching, when a battle recap may open,
 * and how a recap body is parsed.
 */
package com.example.cobblechallenge.client;

import static org.junit.jupiter.api.Assertions.*;

import com.example.cobblechallenge.client.gui.BattleRecapContent;
import com.example.cobblechallenge.client.gui.HistoryPager;
import com.example.cobblechallenge.client.gui.RecapRules;
import java.util.List;
import org.junit.jupiter.api.Test;

class HistoryPagerTest {
    /**
     * One millisecond in nanoseconds; every time passed to the pager is written as milliseconds
     * times MS.
     */
    private static final long MS = 1_000_000L;

    @Test
    void requestsAreThrottledAndOnlyTheInFlightReplyCounts() {
        var pager = new HistoryPager(0, 5, 0);
        pager.move(3);
        // At 100 ms the poll sends nothing (-1); by 250 ms it sends a request.
        assertEquals(-1, pager.poll(100 * MS));
        assertEquals(1, pager.poll(250 * MS));
        pager.move(1);
        // While a request is in flight, a poll sends nothing, even after a move.
        assertEquals(-1, pager.poll(900 * MS));
        // A reply for another page is ignored and only the in-flight page's reply is taken; the
        // later move keeps work pending.
        assertFalse(pager.received(2, 5, 900 * MS));
        assertTrue(pager.received(1, 5, 900 * MS));
        assertTrue(pager.pending());
        assertEquals(2, pager.poll(1150 * MS));
        // The history shrank to two pages: the reply for the clamped page still matches.
        assertTrue(pager.received(1, 2, 1200 * MS));
        assertFalse(pager.pending());
        // Moving far below the first page clamps the target to 0.
        pager.move(-9);
        assertEquals(0, pager.target());
    }

    @Test
    void aDroppedReloadIsRequeuedButACancelForgetsIt() {
        var pager = new HistoryPager(2, 5, 0);
        pager.refresh();
        assertEquals(2, pager.poll(300 * MS));
        // busy marks the reload as not served, so it stays pending and is sent again at the next
        // poll.
        pager.busy(300 * MS);
        assertTrue(pager.pending());
        assertEquals(2, pager.poll(600 * MS));
        pager.cancel(600 * MS);
        assertFalse(pager.pending());
    }

    @Test
    void recapOpensOnlyInItsWindowOverNoOtherScreen() {
        assertTrue(RecapRules.mayOpen(20, false, false, true));
        // The window opens at 20 and closes after 200; either of the two flags set also blocks
        // opening.
        assertFalse(RecapRules.mayOpen(19, false, false, true));
        assertFalse(RecapRules.mayOpen(201, false, false, true));
        assertFalse(RecapRules.mayOpen(100, true, false, true));
        assertFalse(RecapRules.mayOpen(100, false, true, true));
    }

    @Test
    void recapBodiesParseOnlyWithTheirSummaryLines() {
        String body = "VICTORY / DRAFT / Lv 50\n12 turns / 125 seconds\nChallenge Points received: 40\n"
                + "Items received: 2x Relic Coin, Rare Candy\nNEW PERSONAL RECORD!\nPersonal records compare turns";
        var recap = BattleRecapContent.parse(body);
        assertTrue(recap.recognized() && recap.victory() && recap.record());
        assertEquals("DRAFT", recap.mode());
        assertEquals(List.of("2x Relic Coin", "Rare Candy"), recap.loot());
        assertEquals(List.of("NEW PERSONAL RECORD!"), recap.progress());
        // 125 seconds is shown as 2m 5s.
        assertEquals("2m 5s", recap.duration());
        // A body without the items line, with level 101, or with a points figure beyond int range
        // is not recognized.
        assertFalse(BattleRecapContent.parse(body.replace("Items received: 2x Relic Coin, Rare Candy\n", "")).recognized());
        assertFalse(BattleRecapContent.parse(body.replace("Lv 50", "Lv 101")).recognized());
        assertFalse(BattleRecapContent.parse(body.replace("40", "99999999999")).recognized());
    }
}
