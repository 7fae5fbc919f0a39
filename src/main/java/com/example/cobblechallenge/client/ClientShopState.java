/*
 * Holds the server's shop catalog and points settings in static fields that screens read directly.
 * apply overwrites every field from a SyncShopPayload, and reset returns them all to the empty,
 * disabled defaults. baseReward predicts a battle's point payout from the synced settings.
 */
package com.example.cobblechallenge.client;

import com.example.cobblechallenge.network.SyncShopPayload;
import com.example.cobblechallenge.util.CobbleChallengeConfig;

import java.util.List;

/**
 * The shop catalog and point settings last synced by the server. Until the first SyncShopPayload
 * (and after a disconnect) nothing is known: no items, shop and streaks off, no battle points.
 */
public final class ClientShopState {
    public static List<CobbleChallengeConfig.ShopItem> shopItems = List.of();
    public static List<String> enabledShopTabs = List.of();
    public static int priceMaxIVs, priceResetEVs, priceShinyfy, priceMysteryBox;
    public static boolean enableShop, enableStreaks, enableStreakDiscounts;
    public static int pointsBaseReward, pointsPerTenLevels, pointsLevel100Bonus;
    public static boolean enableStandardPoints;

    private ClientShopState() {}

    /**
     * Every field is replaced, so each payload fully overrides earlier syncs and no field keeps an
     * older value.
     */
    public static void apply(SyncShopPayload payload) {
        // Copied: in single player the payload may carry the server's own config lists.
        shopItems = List.copyOf(payload.shopItems());
        enabledShopTabs = List.copyOf(payload.enabledShopTabs());
        priceMaxIVs = payload.priceMaxIVs();
        priceResetEVs = payload.priceResetEVs();
        priceShinyfy = payload.priceShinyfy();
        priceMysteryBox = payload.priceMysteryBox();
        enableShop = payload.enableShop();
        enableStreaks = payload.enableStreaks();
        enableStreakDiscounts = payload.enableStreakDiscounts();
        pointsBaseReward = payload.pointsBaseReward();
        pointsPerTenLevels = payload.pointsPerTenLevels();
        pointsLevel100Bonus = payload.pointsLevel100Bonus();
        enableStandardPoints = payload.enableStandardPoints();
    }

    /**
     * Matches the field initialisers, so screens behave the same before the first sync as after a
     * disconnect.
     */
    public static void reset() {
        shopItems = List.of();
        enabledShopTabs = List.of();
        priceMaxIVs = priceResetEVs = priceShinyfy = priceMysteryBox = 0;
        enableShop = enableStreaks = enableStreakDiscounts = false;
        pointsBaseReward = pointsPerTenLevels = pointsLevel100Bonus = 0;
        enableStandardPoints = false;
    }

    /**
     * The payout RewardHelper.calculateReward gives on the server: base plus pointsPerTenLevels per
     * full ten levels above 10, plus the bonus at exactly 100; at least 1. 0 when standard points
     * are off.
     */
    public static int baseReward(int level) {
        if (!enableStandardPoints) return 0;
        // The sum is built as a long so large configured values cannot overflow before the clamp.
        // Example: level 47, base 10 and 5 per ten levels give (47 - 10) / 10 = 3, so 10 + 15 =
        // 25. Levels up to 19 add nothing, because (level - 10) / 10 is 0 there, or negative and
        // lifted to 0.
        long reward = (long) pointsBaseReward
                + (long) pointsPerTenLevels * Math.max(0, (level - 10) / 10)
                + (level == 100 ? pointsLevel100Bonus : 0);
        // Clamped to 1..Integer.MAX_VALUE, so a zero or negative configured base still pays 1
        // point.
        return (int) Math.max(1, Math.min(Integer.MAX_VALUE, reward));
    }
}
