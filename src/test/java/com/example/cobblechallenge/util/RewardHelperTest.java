/*
 * Checks how RewardHelper turns a level, and then a win streak, into points, using the fixed
 * config values set before every test.
 */
package com.example.cobblechallenge.util;

import static com.example.cobblechallenge.util.RewardHelper.calculateReward;
import static com.example.cobblechallenge.util.RewardHelper.calculateRewardWithStreak;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RewardHelperTest {
    /**
     * The config fields are static and both tests change them, so each test needs these values put
     * back first.
     */
    @BeforeEach
    void defaults() {
        CobbleChallengeConfig.pointsBaseReward = 15;
        CobbleChallengeConfig.pointsPerTenLevels = 15;
        CobbleChallengeConfig.pointsLevel100Bonus = 0;
        CobbleChallengeConfig.enableStreakPointBonus = true;
        CobbleChallengeConfig.streakBonusPercentPerFiveWins = 10;
        CobbleChallengeConfig.streakBonusMaxPercent = 50;
    }

    @Test
    void levelRewardCountsFullTensAboveTen() {
        // With a base of 15 and 15 per ten levels, any level under 20 gives only the base, 20 adds
        // one ten (30) and 100 adds nine (150).
        assertEquals(15, calculateReward(5));
        assertEquals(15, calculateReward(19));
        assertEquals(30, calculateReward(20));
        assertEquals(150, calculateReward(100));
        CobbleChallengeConfig.pointsLevel100Bonus = 50;
        assertEquals(200, calculateReward(100));
        // The level-100 bonus is expected at exactly 100 but not at 150, where 15 + 14 × 15 = 225.
        assertEquals(225, calculateReward(150));
        CobbleChallengeConfig.pointsBaseReward = 0;
        CobbleChallengeConfig.pointsPerTenLevels = 0;
        // With both rates at zero, the reward is still expected to be 1.
        assertEquals(1, calculateReward(50));
    }

    @Test
    void streakBonusStepsEveryFiveWinsUpToTheCap() {
        // Level 50 alone gives 75. Five wins add 10% (82.5, kept as 82), 14 wins add two steps
        // (90), 25 wins reach the 50% cap (112.5, kept as 112), and 400 wins stay at that cap.
        assertEquals(75, calculateRewardWithStreak(50, 4));
        assertEquals(82, calculateRewardWithStreak(50, 5));
        assertEquals(90, calculateRewardWithStreak(50, 14));
        assertEquals(112, calculateRewardWithStreak(50, 25));
        assertEquals(112, calculateRewardWithStreak(50, 400));
        CobbleChallengeConfig.enableStreakPointBonus = false;
        assertEquals(75, calculateRewardWithStreak(50, 25));
    }
}
