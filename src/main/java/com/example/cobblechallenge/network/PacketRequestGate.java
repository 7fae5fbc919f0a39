/*
 * Keeps per-player timestamps of the last accepted request in each group and of the last slow-down
 * notice, answering yes or no against the caller's clock. Entries stay until disconnect removes
 * them.
 */
package com.example.cobblechallenge.network;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Rate-limits each player's menu packets per group, with one 250 ms cooldown per group, and
 * allows the "slow down" notice at most once a second.
 */
final class PacketRequestGate {
    static final long COOLDOWN_NANOS = 250_000_000L;
    static final long NOTIFY_NANOS = 1_000_000_000L;

    enum Group { PURCHASE, CATALOG, SPIRE, TITLE, START, LEADERBOARD }

    /**
     * Holds one timestamp per player and group, storing only accepted requests.
     */
    private final Map<UUID, Map<Group, Long>> accepted = new HashMap<>();
    private final Map<UUID, Long> notified = new HashMap<>();

    /** The first request always passes; a refused request does not restart the cooldown. */
    boolean allow(UUID player, Group group, long nowNanos) {
        var groups = accepted.computeIfAbsent(player, ignored -> new EnumMap<>(Group.class));
        Long previous = groups.get(group);
        // The cooldown counts from the last accepted request: after acceptance at 0 ms, a request
        // at 100 ms is refused and one at 260 ms passes. Other groups are unaffected.
        if (previous != null && nowNanos - previous < COOLDOWN_NANOS) return false;
        groups.put(group, nowNanos);
        return true;
    }

    /** True when the player may be told to slow down now, so a burst of refusals gives one line. */
    boolean notify(UUID player, long nowNanos) {
        Long previous = notified.get(player);
        // Uses the same scheme with a one-second window, so refusals at 0, 300 and 900 ms yield a
        // single notice.
        if (previous != null && nowNanos - previous < NOTIFY_NANOS) return false;
        notified.put(player, nowNanos);
        return true;
    }

    /** Forgets the player's cooldowns. */
    void disconnect(UUID player) {
        accepted.remove(player);
        notified.remove(player);
    }
}
