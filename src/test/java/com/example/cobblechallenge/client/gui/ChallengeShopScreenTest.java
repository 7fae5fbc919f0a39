/*
 * Checks that the shop screen's shown price equals CobbleChallengeConfig.getDiscountedPrice for
 * every combination of the synced streak switches, and that the server's synced switches, not the
 * client's own config, decide that price.
 */
package com.example.cobblechallenge.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.cobblechallenge.client.ClientShopState;
import com.example.cobblechallenge.network.SyncShopPayload;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ChallengeShopScreenTest {
    /**
     * Captured when JUnit creates the test instance, so restore can put the static config back
     * after each test.
     */
    private final boolean streaks = CobbleChallengeConfig.enableStreaks;
    private final boolean discounts = CobbleChallengeConfig.enableStreakDiscounts;

    /** The flags ModNetworking.syncShop sends from the server's config. */
    private static void sync() {
        ClientShopState.apply(new SyncShopPayload(List.of(), List.of(), 0, 0, 0, 0, true,
                CobbleChallengeConfig.enableStreaks, CobbleChallengeConfig.enableStreakDiscounts, 0, 0, 0, false));
    }

    @AfterEach
    void restore() {
        CobbleChallengeConfig.enableStreaks = streaks;
        CobbleChallengeConfig.enableStreakDiscounts = discounts;
        ChallengeScreen.currentClientStreak = 0;
        ClientShopState.reset();
    }

    @Test
    void shownPriceIsWhatTheBuyHandlerCharges() {
        // flags runs from 0 to 3, so bit 0 (streaks) and bit 1 (discounts) cover all four on and
        // off combinations.
        for (int flags = 0; flags < 4; flags++) {
            CobbleChallengeConfig.enableStreaks = (flags & 1) != 0;
            CobbleChallengeConfig.enableStreakDiscounts = (flags & 2) != 0;
            sync();
            for (int streak = 0; streak <= 40; streak++) {
                ChallengeScreen.currentClientStreak = streak;
                for (int base : new int[] {0, 1, 99, 1000, 25000})
                    assertEquals(CobbleChallengeConfig.getDiscountedPrice(base, streak), ChallengeShopScreen.price(base),
                            "flags " + flags + ", streak " + streak + ", price " + base);
            }
        }
        // After the loop both switches are on from the last sync, so at streak 12 a price of 1000
        // shows 900.
        ChallengeScreen.currentClientStreak = 12;
        assertEquals(900, ChallengeShopScreen.price(1000));
    }

    @Test
    void aServerWithoutDiscountsChargesFullPriceWhateverTheLocalConfig() {
        CobbleChallengeConfig.enableStreakDiscounts = false;
        sync();
        // This client's own config still has discounts on; the synced server setting decides.
        CobbleChallengeConfig.enableStreakDiscounts = true;
        ChallengeScreen.currentClientStreak = 25;
        // Streak 25 would earn a discount if the local config decided, yet the full 1000 is shown.
        assertEquals(1000, ChallengeShopScreen.price(1000));
    }
}
