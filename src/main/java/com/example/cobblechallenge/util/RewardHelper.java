/*
 * Turns a battle's level and the player's win streak into Challenge Points, and pays Relic Coin
 * items at streak milestones, reading every rate and switch from CobbleChallengeConfig's static
 * fields.
 */
package com.example.cobblechallenge.util;

import com.example.cobblechallenge.logic.BattleHistory;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/** Challenge Point payouts and Relic Coin bonuses, as the config comments describe them. */
public final class RewardHelper {
    /** Wins between streak coin milestones, and the coins paid per streak win at a milestone. */
    private static final int MILESTONE = 5, COINS_PER_STREAK_WIN = 10;

    private RewardHelper() {}

    /**
     * Base payout plus pointsPerTenLevels for each full ten levels above 10, plus the level 100
     * bonus at exactly 100; at least 1. With the defaults, level 10 pays 15, level 55 pays 75.
     */
    public static int calculateReward(int level) {
        // The sum is taken in long so large config values cannot wrap. Java division truncates
        // toward zero, so no tier is added below level 20: level 19 gives (19-10)/10 = 0, and
        // level 5 gives 0. Level 100 gives 9 tiers plus the bonus, 15 + 135 + 100 = 250 with 15,
        // 15 and 100.
        long reward = (long) CobbleChallengeConfig.pointsBaseReward
                + (long) CobbleChallengeConfig.pointsPerTenLevels * Math.max(0, (level - 10) / 10)
                + (level == 100 ? CobbleChallengeConfig.pointsLevel100Bonus : 0);
        // The result is clamped to 1..Integer.MAX_VALUE, so zero or negative config values still
        // pay 1 point.
        return (int) Math.max(1, Math.min(Integer.MAX_VALUE, reward));
    }

    /**
     * Adds streakBonusPercentPerFiveWins for every five wins, capped at streakBonusMaxPercent, when
     * the streak point bonus is on. Streak 12 with 10 per five adds 20 percent.
     */
    public static int calculateRewardWithStreak(int level, int streak) {
        int reward = calculateReward(level);
        if (!CobbleChallengeConfig.enableStreakPointBonus || streak < 5) return reward;
        long percent = Math.min(CobbleChallengeConfig.streakBonusMaxPercent,
                (long) (streak / 5) * CobbleChallengeConfig.streakBonusPercentPerFiveWins);
        // Integer division rounds the bonus down: 75 points at 20 percent gives 75 + 1500 / 100 =
        // 90.
        return (int) Math.min(Integer.MAX_VALUE, reward + reward * percent / 100);
    }

    public static boolean shouldGiveBattleCoins(boolean isDraft) {
        return CobbleChallengeConfig.enableRelicCoinRewards && (isDraft
                ? CobbleChallengeConfig.relicCoinsFromDraftBattles
                : CobbleChallengeConfig.relicCoinsFromNormalBattles);
    }

    /** At every fifth win in a row, pays streak x 10 Relic Coins (50 at 5, 100 at 10). */
    public static void giveStreakRewards(class_3222 player, int streak) {
        // Streak 0, negative streaks and any streak not divisible by 5 pay nothing; streak 15 pays
        // 150.
        if (!CobbleChallengeConfig.enableRelicCoinRewards || !CobbleChallengeConfig.relicCoinsFromWinStreaks
                || streak <= 0 || streak % MILESTONE != 0) return;
        // The long product caps at Integer.MAX_VALUE instead of wrapping for very long streaks.
        int coins = (int) Math.min(Integer.MAX_VALUE, (long) streak * COINS_PER_STREAK_WIN);
        BattleHistory.reward(player.method_5667(), coins + " Relic Coins (streak bonus)");
        class_1799 stack = new class_1799(class_7923.field_41178.method_10223(
                class_2960.method_60655("cobblemon", "relic_coin")), coins);
        // Whatever does not fit is dropped at the player.
        if (!player.method_31548().method_7394(stack)) player.method_7328(stack, true);
        player.method_7353(class_2561.method_30163("§6Streak " + streak + " bonus: " + coins + " Relic Coins!"), false);
    }
}
