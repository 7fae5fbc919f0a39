/*
 * Pure number checks with no side effects, used to accept or refuse an offer before anything is
 * charged.
 */
package com.example.cobblechallenge.util;

/** Checks a shop offer or Mystery Box reward before any point is charged. */
public final class ShopPurchaseRules {
    private ShopPurchaseRules() {}

    public static boolean validItem(int price, int quantity) {
        return price >= 0 && quantity >= 1;
    }

    public static boolean validReward(int weight, int minQty, int maxQty) {
        return weight > 0 && minQty >= 1 && minQty <= maxQty;
    }

    /** Room for the whole purchase: a free slot, or enough space left in matching stacks. */
    public static boolean hasRoom(boolean emptySlot, long roomInMatchingStacks, int quantity) {
        // An empty slot is enough on its own; otherwise 10 items need at least 10 spaces left in
        // matching stacks, and a quantity of 0 is always refused.
        return quantity >= 1 && (emptySlot || roomInMatchingStacks >= quantity);
    }
}
