/*
 * Tests TabTicket and MenuReads. TabTicket mints "~tab:" tokens and tags a reply body only for the
 * player whose request is being answered, with nested scopes restoring the outer tag. MenuReads
 * hands out one token per screen request and accepts only the latest reply for that screen.
 */
package com.example.cobblechallenge.network;

import static org.junit.jupiter.api.Assertions.*;

import com.example.cobblechallenge.client.MenuReads;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class TabTicketTest {
    @Test
    void onlyTheAnsweredPlayersBodyIsTaggedAndNestingRestoresTheOuterTag() {
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        String outer = TabTicket.token(1), inner = TabTicket.token(36);
        // The number is written in base 36, so 36 becomes "10".
        assertEquals("~tab:10", inner);
        TabTicket.during(a, outer, () -> {
            assertEquals(outer + "\n{}", TabTicket.wrap(a, "{}"));
            // Only player a is inside a during scope, so player b's body stays untagged.
            assertEquals("{}", TabTicket.wrap(b, "{}"));
            TabTicket.during(b, inner, () -> assertEquals(inner + "\n{}", TabTicket.wrap(b, "{}")));
            // When the inner scope ends, a's outer tag is back.
            assertEquals(outer + "\n{}", TabTicket.wrap(a, "{}"));
        });
        assertEquals("{}", TabTicket.wrap(a, "{}"));
    }

    @Test
    void prefixAcceptsOnlyMintedTags() {
        assertEquals(TabTicket.token(-1), TabTicket.prefix(TabTicket.token(-1) + "\nx"));
        // Not minted, so refused: no digits, uppercase letters, no newline after the tag, or 14
        // digits.
        assertEquals("", TabTicket.prefix("~tab:\nx"));
        assertEquals("", TabTicket.prefix("~tab:AB\nx"));
        assertEquals("", TabTicket.prefix("~tab:1"));
        assertEquals("", TabTicket.prefix("~tab:" + "1".repeat(14) + "\nx"));
    }

    @Test
    void menuReadsDropStaleDuplicateAndOrphanedReplies() {
        var reads = new MenuReads();
        Object screen = new Object();
        String first = reads.begin(screen);
        String second = reads.begin(screen);
        // Only the most recent begin for a screen counts, so the first reply is dropped as stale.
        assertNull(reads.unpack(first + "\nold", screen));
        assertEquals("new", reads.unpack(second + "\nnew", screen));
        // A reply already taken is not accepted again.
        assertNull(reads.unpack(second + "\nnew", screen));
        String third = reads.begin(screen);
        // A reply is accepted only by the screen that asked for it.
        assertNull(reads.unpack(third + "\nbody", new Object()));
        // A body with no tag passes through unchanged.
        assertEquals("plain", reads.unpack("plain", screen));
    }
}
