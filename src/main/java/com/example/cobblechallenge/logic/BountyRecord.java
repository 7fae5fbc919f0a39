/*
 * Mutable progress for one bounty: addProgress moves progress toward target and sets completed
 * once it is reached, and addUniquePurchase feeds it one step per distinct item id.
 */
package com.example.cobblechallenge.logic;

import java.util.ArrayList;
import java.util.List;

/** One daily bounty, stored with Gson in the bounty file. */
public class BountyRecord {
    public BountyType type;
    public String param;
    public int target;
    public int progress;
    public boolean completed;
    public boolean claimed;
    /** Distinct item ids already counted for SHOP_ADDICT; null in files written before any purchase. */
    private List<String> purchases;

    public BountyRecord(BountyType type, String param, int target) {
        this.type = type;
        this.param = param;
        this.target = target;
    }

    /** Adds progress, kept within 0..target; reaching the target completes the bounty. */
    public void addProgress(int amount) {
        // A completed bounty keeps its progress even if later calls would lower it.
        if (completed) return;
        // Summed as a long so a large amount cannot wrap; progress 3, target 5 and amount 10 give
        // 5, and amount -10 gives 0.
        progress = (int) Math.max(0, Math.min(target, (long) progress + amount));
        if (progress >= target) completed = true;
    }

    /** Counts an item id once; false for a repeated id or a completed bounty. */
    public boolean addUniquePurchase(String itemId) {
        if (completed || itemId == null) return false;
        if (purchases == null) purchases = new ArrayList<>();
        if (purchases.contains(itemId)) return false;
        purchases.add(itemId);
        addProgress(1);
        return true;
    }
}
