/*
 * Rate-limits known feature actions per player, so each action is accepted at most once per 250
 * ms.
 */
package com.example.cobblechallenge.logic;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class FeatureRequestGate {
    public static final long COOLDOWN_NANOS = 250_000_000L;
    private static final Set<String> ACTIONS = Set.of("weekly", "weekly_start", "history", "passport", "recap", "rival", "signature",
        "admin", "admin_preview", "admin_apply", "fronts", "fronts_cycle", "fronts_play", "fronts_leave");
    /**
     * Last accepted time per player and action. Rejected calls leave it unchanged.
     */
    private final Map<UUID, Map<String, Long>> accepted = new HashMap<>();
    public static boolean isKnownAction(String action) { return action != null && ACTIONS.contains(action); }
    /**
     * now must come from the same nanosecond clock on every call. With accepts at 0, a call at 200
     * ms is refused, and a call at 260 ms is accepted and becomes the new reference.
     */
    public boolean allow(UUID player, String action, long now) {
        if (!isKnownAction(action)) throw new IllegalArgumentException("Unknown feature action");
        var actions = accepted.computeIfAbsent(player, ignored -> new HashMap<>());
        Long previous = actions.get(action); if (previous != null && now - previous < COOLDOWN_NANOS) return false;
        actions.put(action, now); return true;
    }
    /**
     * Dropping the player's entry also clears their cooldowns.
     */
    public void disconnect(UUID player) { accepted.remove(player); }
}
