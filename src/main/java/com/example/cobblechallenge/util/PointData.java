/*
 * Plain Gson-mapped ledger whose public maps are filled straight from JSON; PointManager reads and
 * changes them and calls validate after loading.
 */
package com.example.cobblechallenge.util;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** The points ledger document: balances, the day's bounty claims and the last paid Draft reroll. */
public class PointData {
    /** Bit i of mask set means bounty slot i was paid on that day. */
    public record BountyReceipt(String day, int mask) {}

    /** The Draft session and the number of rerolls paid for in it. */
    public record DraftReceipt(UUID session, int count) {}

    public Map<UUID, Integer> balances = new HashMap<>();
    public Map<UUID, BountyReceipt> bounties = new HashMap<>();
    public Map<UUID, DraftReceipt> drafts = new HashMap<>();

    /** Throws when a part is missing or out of range, so a damaged ledger is never used. */
    void validate() {
        // An explicit null in the file leaves a map null, so each map is checked before use.
        if (balances == null || bounties == null || drafts == null) throw new IllegalArgumentException("Incomplete points ledger");
        balances.forEach((id, points) -> {
            if (id == null || points == null || points < 0) throw new IllegalArgumentException("Invalid balance");
        });
        bounties.forEach((id, receipt) -> {
            // A mask covers three bounty slots, bits 0 to 2, so 7 means all three were paid and 8
            // or more is rejected.
            if (id == null || receipt == null || receipt.mask() < 0 || receipt.mask() > 7) throw new IllegalArgumentException("Invalid bounty receipt");
            // Throws on a null day or one not in ISO yyyy-MM-dd form, which rejects the whole
            // ledger.
            LocalDate.parse(receipt.day());
        });
        drafts.forEach((id, receipt) -> {
            // A receipt records at least one paid reroll, so one with no session or a count of
            // zero is treated as damaged.
            if (id == null || receipt == null || receipt.session() == null || receipt.count() < 1) throw new IllegalArgumentException("Invalid Draft receipt");
        });
    }
}
