/*
 * Checks that the client overlay counts its display time in client ticks, and that a new
 * announcement restarts that count.
 */
package com.example.cobblechallenge.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AnnouncementOverlayTest {
    @AfterEach
    void clear() {
        // The overlay keeps static state, so it is cleared after each test to keep the tests
        // independent.
        AnnouncementOverlay.clear();
    }

    @Test
    void anAnnouncementExpiresAfterItsTicks() {
        AnnouncementOverlay.show("The Master fell!", true, 3);
        for (int tick = 1; tick < 3; tick++) {
            AnnouncementOverlay.clientTick();
            assertEquals("The Master fell!", AnnouncementOverlay.current(), "after tick " + tick);
        }
        // A duration of 3 stays shown through ticks 1 and 2 and ends on tick 3.
        AnnouncementOverlay.clientTick();
        assertNull(AnnouncementOverlay.current());
    }

    @Test
    void aNewAnnouncementRestartsTheCountAndNoneLastsZeroTicks() {
        AnnouncementOverlay.show("first", false, 2);
        AnnouncementOverlay.clientTick();
        AnnouncementOverlay.show("second", false, 2);
        AnnouncementOverlay.clientTick();
        assertEquals("second", AnnouncementOverlay.current());
        AnnouncementOverlay.clientTick();
        assertNull(AnnouncementOverlay.current());
        // A zero duration is never shown at all, not even before the next tick.
        AnnouncementOverlay.show("never", false, 0);
        assertNull(AnnouncementOverlay.current());
    }
}
