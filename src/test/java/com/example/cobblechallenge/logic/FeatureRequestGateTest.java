/*
 * Tests two small rule helpers. FeatureRequestGate holds a cooldown per player and action, fed
 * explicit nanosecond timestamps. BattleClosureRules is a pair of pure checks on two battle ids
 * and a flag.
 */
package com.example.cobblechallenge.logic;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;
import org.junit.jupiter.api.Test;

class FeatureRequestGateTest {
    @Test
    void cooldownIsPerPlayerAndActionAndARefusalDoesNotRestartIt() {
        var gate = new FeatureRequestGate();
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        assertTrue(gate.allow(a, "history", 0));
        // 0.2 s after the first grant, the same player and action are refused.
        assertFalse(gate.allow(a, "history", 200_000_000L));
        assertTrue(gate.allow(a, "passport", 200_000_000L));
        assertTrue(gate.allow(b, "history", 200_000_000L));
        // This is allowed at exactly COOLDOWN_NANOS after the grant at 0, so the refusal at 0.2 s
        // did not restart the cooldown.
        assertTrue(gate.allow(a, "history", FeatureRequestGate.COOLDOWN_NANOS));
        gate.disconnect(a);
        // The last grant was at COOLDOWN_NANOS, so this call one nanosecond later passes only
        // because disconnect dropped the player's state.
        assertTrue(gate.allow(a, "history", FeatureRequestGate.COOLDOWN_NANOS + 1));
        // An action name the gate does not know is rejected, not silently allowed.
        assertThrows(IllegalArgumentException.class, () -> gate.allow(a, "shop", 0));
    }

    @Test
    void battlesAreCleanedAndResultsAcceptedOnlyForTheirOwnBattle() {
        UUID one = UUID.randomUUID(), two = UUID.randomUUID();
        // With a null second id, cleaning is allowed even with the flag false. With two equal ids
        // it needs the flag, and different ids are refused either way.
        assertTrue(BattleClosureRules.canClean(one, null, false));
        assertTrue(BattleClosureRules.canClean(one, one, true));
        assertFalse(BattleClosureRules.canClean(one, one, false));
        assertFalse(BattleClosureRules.canClean(one, two, true));
        // A result is accepted only when the first id is null, the second is non-null and the flag
        // is false.
        assertFalse(BattleClosureRules.acceptsResult(one, two, false));
        assertTrue(BattleClosureRules.acceptsResult(null, two, false));
        assertFalse(BattleClosureRules.acceptsResult(null, two, true));
        assertFalse(BattleClosureRules.acceptsResult(null, null, false));
    }
}
