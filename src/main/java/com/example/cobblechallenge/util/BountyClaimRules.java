/*
 * Decides whether one of a day's bounty slots can be claimed and what it pays. plan merges the
 * day's receipt mask from mask with a legacy mask, rejects a slot already set, and returns the
 * updated receipt with its points.
 */
package com.example.cobblechallenge.util;

import java.time.LocalDate;

public final class BountyClaimRules {
    public static final int PERFECT_DAY_BONUS = 2000;

    public record Claim(PointData.BountyReceipt receipt, int points) {}

    private BountyClaimRules() {}

    public static int mask(PointData.BountyReceipt receipt, String day) {
        // A receipt from another day contributes no bits, so claims start fresh each day.
        return receipt != null && receipt.day().equals(day) ? receipt.mask() : 0;
    }

    public static Claim plan(PointData.BountyReceipt existing, String day, int slot, int basePoints, int legacyMask) {
        // Parsed only to check the date format, so an unparseable day throws before any mask work.
        LocalDate.parse(day);
        // Three bounty slots per day; mask 7 means every slot has been claimed
        if (slot < 0 || slot >= 3
                || basePoints < 1 || legacyMask < 0 || legacyMask > 7) {
            throw new IllegalArgumentException("Invalid bounty claim");
        }
        int currentMask = mask(existing, day) | legacyMask;
        if ((currentMask & (1 << slot)) != 0) return null;
        int nextMask = currentMask | (1 << slot);
        // Example: mask 3 plus slot 2 gives 7, paying basePoints + 2000, while addExact throws on
        // int overflow.
        return new Claim(
                new PointData.BountyReceipt(day, nextMask),
                Math.addExact(basePoints, nextMask == 7 ? PERFECT_DAY_BONUS : 0));
    }
}
