/*
 * Tests PacketRequestGate, which throttles a player's packets per group and sends at most one
 * refusal notice per burst. Callers pass nanosecond timestamps, so the tests can step time by hand
 * in millisecond units.
 */
package com.example.cobblechallenge.network;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;
import org.junit.jupiter.api.Test;

class PacketRequestGateTest {
    /**
     * Nanoseconds per millisecond.
     */
    private static final long MS = 1_000_000L;

    @Test
    void eachGroupAndPlayerHasItsOwnCooldown() {
        var gate = new PacketRequestGate();
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        assertTrue(gate.allow(a, PacketRequestGate.Group.PURCHASE, 0));
        // 249 ms after the grant is still inside the purchase cooldown, while other groups and
        // other players are unaffected.
        assertFalse(gate.allow(a, PacketRequestGate.Group.PURCHASE, 249 * MS));
        assertTrue(gate.allow(a, PacketRequestGate.Group.CATALOG, 10 * MS));
        assertTrue(gate.allow(b, PacketRequestGate.Group.PURCHASE, 10 * MS));
        // The refusal at 249 ms did not restart the cooldown.
        assertTrue(gate.allow(a, PacketRequestGate.Group.PURCHASE, 250 * MS));
        gate.disconnect(a);
        // The last grant was at 250 ms, so this passes only because disconnect cleared the player.
        assertTrue(gate.allow(a, PacketRequestGate.Group.PURCHASE, 260 * MS));
    }

    @Test
    void aBurstOfRefusalsIsNotifiedOnce() {
        var gate = new PacketRequestGate();
        UUID a = UUID.randomUUID();
        // After a notice, further ones stay quiet until 1000 ms have passed.
        assertTrue(gate.notify(a, 0));
        assertFalse(gate.notify(a, 100 * MS));
        assertFalse(gate.notify(a, 999 * MS));
        assertTrue(gate.notify(a, 1000 * MS));
        gate.disconnect(a);
        // After disconnect the notice window starts over.
        assertTrue(gate.notify(a, 1001 * MS));
    }
}
