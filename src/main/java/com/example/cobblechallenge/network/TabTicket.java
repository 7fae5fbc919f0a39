package com.example.cobblechallenge.network;

import java.util.Set;
import java.util.UUID;

/** Tags outgoing journal bodies so a client can match them to its request. */
public final class TabTicket {
    private static final String PREFIX = "~tab:";

    private static final Set<String> READS = Set.of(
            "history", "passport", "recap", "weekly", "fronts");

    public static boolean read(String action) { return READS.contains(action); }

    /** A tag built from a sequence number in unsigned base 36. */
    public static String token(long sequence) {
        // The same sequence always gives the same tag. Digits are lowercase.
        return PREFIX + Long.toUnsignedString(sequence, 36);
    }

    /** Accepts exactly the tags this class mints: a bounded base-36 counter. */
    public static boolean valid(String tag) {
        // Thirteen base-36 digits cover every unsigned 64-bit value, so any minted tag passes this
        // length check.
        if (tag == null || !tag.startsWith(PREFIX)
                || tag.length() <= PREFIX.length() || tag.length() > PREFIX.length() + 13)
            return false;
        for (int index = PREFIX.length(); index < tag.length(); index++) {
            char digit = tag.charAt(index);
            // Only lowercase letters are allowed, matching what token emits.
            if ((digit < '0' || digit > '9') && (digit < 'a' || digit > 'z')) return false;
        }
        return true;
    }

    private record Target(UUID player, String tag) {}
    private static final ThreadLocal<Target> ACTIVE = new ThreadLocal<>();

    /** Runs the response with the tag active for the given player, restoring any previous tag afterwards. */
    public static void during(UUID player, String tag, Runnable respond) {
        // Calls can nest on one thread. Restoring the outer target keeps it active once the inner
        // response finishes.
        var previous = ACTIVE.get(); ACTIVE.set(new Target(player, tag));
        try { respond.run(); }
        finally { if (previous == null) ACTIVE.remove(); else ACTIVE.set(previous); }
    }

    /**
     * Prefixes the body with the active tag when it goes to the player being answered;
     * bodies for other players stay plain.
     */
    public static String wrap(UUID player, String json) {
        var current = ACTIVE.get();
        // The tag goes before a newline so the client can split it off with prefix.
        return current == null || !current.player.equals(player)
                ? json : current.tag + "\n" + json;
    }

    /** The tag line at the start of a body, or an empty string if there is no valid one. */
    public static String prefix(String raw) {
        if (!raw.startsWith(PREFIX)) return "";
        int end = raw.indexOf('\n');
        // Rejects a missing newline or an overlong first line before any substring is taken. A
        // bare prefix fails in valid.
        if (end < 0 || end > PREFIX.length() + 13) return "";
        var tag = raw.substring(0, end);
        return valid(tag) ? tag : "";
    }
}
