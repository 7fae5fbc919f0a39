/*
 * Holds the points ledger in memory and saves it through AtomicFileHelper as one JSON file. load
 * replaces the in-memory PointData only after the file parses and validates; a missing file starts
 * an empty ledger. Plain balance changes only set dirty and reach disk on the next save. The two
 * commit methods change the maps, write at once and roll both entries back if the write fails.
 * Every public method synchronizes on the class, so no caller sees the maps half-changed.
 */
package com.example.cobblechallenge.util;

import com.example.cobblechallenge.CobbleChallengeMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The one Challenge Points ledger. Balances, bounty claim receipts and paid Draft rerolls live in
 * one file, so a charge and its receipt are saved together or not at all.
 */
public final class PointManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static PointData data = new PointData();
    /** False after a failed load: the file on disk is kept and every save and charge is refused. */
    private static boolean dirty, readable = true;

    private PointManager() {}

    private static File file() {
        return new File(FabricLoader.getInstance().getConfigDir().toFile(), "cobble_challenge_points.json");
    }

    public static synchronized void load() {
        File file = file();
        PointData loaded = new PointData();
        // A missing file is not an error: the fresh empty ledger is used and saving is enabled.
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                loaded = GSON.fromJson(reader, PointData.class);
                // Gson returns null for an empty file, which would otherwise replace the ledger
                // with nothing.
                if (loaded == null) throw new IllegalArgumentException("Empty points ledger");
                loaded.validate();
            } catch (Exception e) {
                readable = false;
                CobbleChallengeMod.LOGGER.error("Failed to load points; file kept and point saves disabled until repaired", e);
                // Returns before touching data, so whatever is in memory stays and readable stays
                // false.
                return;
            }
        }
        data = loaded;
        readable = true;
        dirty = false;
    }

    public static synchronized void save() {
        if (dirty && write()) dirty = false;
    }

    private static boolean write() {
        // Refused while readable is false, so a file that failed to load is never overwritten.
        return readable && AtomicFileHelper.writeJson(file(), GSON, data, "points ledger");
    }

    public static synchronized int getPoints(UUID player) {
        return data.balances.getOrDefault(player, 0);
    }

    /** Adds a positive amount, capped at Integer.MAX_VALUE; works for offline players too. */
    public static synchronized void addPoints(UUID player, int amount) {
        if (amount <= 0) return;
        // The long sum caps instead of wrapping: 2147483600 plus 100 stores 2147483647.
        data.balances.put(player, (int) Math.min(Integer.MAX_VALUE, (long) getPoints(player) + amount));
        dirty = true;
    }

    /** False, with nothing changed, when the amount is negative or above the balance. */
    public static synchronized boolean removePoints(UUID player, int amount) {
        int balance = getPoints(player);
        // A player with no entry has balance 0, so removing 0 succeeds and removing anything more
        // fails.
        if (amount < 0 || balance < amount) return false;
        data.balances.put(player, balance - amount);
        dirty = true;
        return true;
    }

    public static synchronized int bountyClaimMask(UUID player, String day) {
        return BountyClaimRules.mask(data.bounties.get(player), day);
    }

    /**
     * Pays a bounty slot once per day and saves at once. Returns the points added (0 when the slot
     * was already paid) or -1, with nothing changed, when the claim is invalid or cannot be saved.
     */
    public static synchronized int commitBountyReward(UUID player, String day, int slot, int reward, int legacyMask) {
        BountyClaimRules.Claim claim;
        try {
            claim = BountyClaimRules.plan(data.bounties.get(player), day, slot, reward, legacyMask);
        } catch (RuntimeException e) {
            CobbleChallengeMod.LOGGER.warn("Refused bounty claim for {}", player, e);
            return -1;
        }
        // A null plan means the slot was already paid today, so nothing is changed or saved.
        if (claim == null) return 0;
        // The previous entries, possibly null, are kept so a failed write can undo both changes
        // exactly.
        Integer balance = data.balances.get(player);
        PointData.BountyReceipt receipt = data.bounties.put(player, claim.receipt());
        data.balances.put(player, (int) Math.min(Integer.MAX_VALUE, (long) getPoints(player) + claim.points()));
        if (!write()) {
            restore(data.balances, player, balance);
            restore(data.bounties, player, receipt);
            return -1;
        }
        // The whole ledger was just written, including earlier unsaved balance changes, so nothing
        // is left dirty.
        dirty = false;
        return claim.points();
    }

    public static synchronized PointData.DraftReceipt draftReceipt(UUID player) {
        return data.drafts.get(player);
    }

    /**
     * Takes the reroll price and records the session's paid reroll count in one save. False, with
     * nothing changed, when points are short or the ledger cannot be saved.
     */
    public static synchronized boolean commitDraftReroll(UUID player, UUID session, int count, int price) {
        Integer balance = data.balances.get(player);
        // The check goes through getPoints, so a player with no entry can only pay a price of 0.
        if (session == null || count < 1 || price < 0 || getPoints(player) < price) return false;
        PointData.DraftReceipt receipt = data.drafts.put(player, new PointData.DraftReceipt(session, count));
        data.balances.put(player, getPoints(player) - price);
        if (!write()) {
            restore(data.balances, player, balance);
            restore(data.drafts, player, receipt);
            return false;
        }
        dirty = false;
        return true;
    }

    private static <V> void restore(Map<UUID, V> map, UUID key, V previous) {
        // A null previous value means the player had no entry, so the key is removed rather than
        // mapped to null.
        if (previous == null) map.remove(key);
        else map.put(key, previous);
    }
}
