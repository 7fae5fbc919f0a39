/*
 * Checks that the client's estimate of a battle's base Challenge Point reward, built from synced
 * config values, matches RewardHelper on the server, and is 0 when points are off or nothing has
 * been synced.
 */
package com.example.cobblechallenge.client;

import static org.junit.jupiter.api.Assertions.*;

import com.example.cobblechallenge.network.SyncShopPayload;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.example.cobblechallenge.util.RewardHelper;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ClientShopStateTest {
    /**
     * Only the three reward settings and the points switch vary; the other payload fields stay
     * fixed.
     */
    private static void sync(int base, int perTen, int bonus, boolean points) {
        ClientShopState.apply(new SyncShopPayload(List.of(), List.of("gacha"), 1, 2, 3, 4, true, true, true,
                base, perTen, bonus, points));
    }

    @AfterEach
    void clear() { ClientShopState.reset(); }

    @Test
    void baseRewardAtItsEdges() {
        sync(15, 15, 100, true);
        assertEquals(15, ClientShopState.baseReward(10));
        // Level 19 still has no full ten levels above 10, so it pays the base 15; level 20 adds
        // one tier.
        assertEquals(15, ClientShopState.baseReward(19));
        assertEquals(30, ClientShopState.baseReward(20));
        assertEquals(135, ClientShopState.baseReward(99));
        // Level 99 gives 8 tiers, 15 + 120 = 135; level 100 gives 9 tiers plus the 100 bonus, 250.
        assertEquals(250, ClientShopState.baseReward(100));
        sync(0, 0, 0, true);
        // All-zero settings still pay the floor of 1.
        assertEquals(1, ClientShopState.baseReward(50));
        sync(15, 15, 0, false);
        assertEquals(0, ClientShopState.baseReward(50));
        ClientShopState.reset();
        assertFalse(ClientShopState.enableShop);
        assertEquals(0, ClientShopState.baseReward(50));
    }

    @Test
    void baseRewardMatchesTheServerPayout() {
        int base = CobbleChallengeConfig.pointsBaseReward, perTen = CobbleChallengeConfig.pointsPerTenLevels,
                bonus = CobbleChallengeConfig.pointsLevel100Bonus;
        // The config is static and shared, so it is restored in finally even when an assertion
        // fails.
        try {
            for (int[] s : new int[][] {{15, 15, 0}, {0, 0, 0}, {7, 3, 40}}) {
                CobbleChallengeConfig.pointsBaseReward = s[0];
                CobbleChallengeConfig.pointsPerTenLevels = s[1];
                CobbleChallengeConfig.pointsLevel100Bonus = s[2];
                sync(s[0], s[1], s[2], true);
                for (int level = 1; level <= 100; level++)
                    assertEquals(RewardHelper.calculateReward(level), ClientShopState.baseReward(level), "level " + level);
            }
        } finally {
            CobbleChallengeConfig.pointsBaseReward = base;
            CobbleChallengeConfig.pointsPerTenLevels = perTen;
            CobbleChallengeConfig.pointsLevel100Bonus = bonus;
        }
    }
}
