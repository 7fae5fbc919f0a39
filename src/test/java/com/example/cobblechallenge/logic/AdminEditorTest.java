/*
 * Checks that AdminEditor validates an admin edit into a change that can be previewed without
 * effect and then applied. An applied edit must survive a reload from the config file. A second
 * test checks the exact refusal message for unknown keys, badly typed values, out-of-range numbers
 * and bad shop items. Both tests work on the shared static CobbleChallengeConfig, so each starts
 * from a fresh load.
 */
package com.example.cobblechallenge.logic;

import static org.junit.jupiter.api.Assertions.*;

import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.example.cobblechallenge.util.CobbleChallengeConfig.ShopItem;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AdminEditorTest {
    /**
     * Returns null when no shop item has that id.
     */
    private static ShopItem item(String id) {
        return CobbleChallengeConfig.shopItems.stream().filter(i -> i.id.equals(id)).findFirst().orElse(null);
    }

    /**
     * Runs validate, expects IllegalArgumentException and returns its message for exact
     * comparison.
     */
    private static String refusal(String key, String value) {
        return assertThrows(IllegalArgumentException.class, () -> AdminEditor.validate(key, value)).getMessage();
    }

    @BeforeEach
    void freshConfig() {
        // Setting historyLimit to 30 after the load gives every preview a known old value, even if
        // an earlier apply changed the file.
        assertTrue(CobbleChallengeConfig.load());
        CobbleChallengeConfig.historyLimit = 30;
    }

    @Test
    void aSettingAndAShopItemArePreviewedThenSavedToTheFile() {
        // Surrounding spaces are trimmed, so " 50 " reads as 50.
        var limit = AdminEditor.validate("historyLimit", " 50 ");
        assertEquals("historyLimit: 30 -> 50", limit.preview());
        assertEquals(30, CobbleChallengeConfig.historyLimit, "a preview changes nothing");
        AdminEditor.apply(limit);

        // Price and quantity arrive as text, as FeatureScreen sends them.
        var potion = AdminEditor.validate("shop:cobblemon:potion",
                "{\"id\":\"cobblemon:potion\",\"name\":\"Cheap Potion\",\"price\":\"5\",\"quantity\":\"3\",\"category\":\"medicine\"}");
        assertEquals("Replace shop item cobblemon:potion with cobblemon:potion \"Cheap Potion\", 3 for 5 CP, category medicine",
                potion.preview());
        AdminEditor.apply(potion);
        // The item count after the replace, which the reload must match exactly: a replace neither
        // adds nor drops items.
        int size = CobbleChallengeConfig.shopItems.size();

        // A reload from the file keeps both edits.
        CobbleChallengeConfig.historyLimit = 7;
        CobbleChallengeConfig.shopItems.clear();
        assertTrue(CobbleChallengeConfig.load());
        assertEquals(50, CobbleChallengeConfig.historyLimit);
        assertEquals(size, CobbleChallengeConfig.shopItems.size());
        ShopItem saved = item("cobblemon:potion");
        assertEquals("Cheap Potion", saved.name);
        assertEquals(5, saved.price);
        assertEquals(3, saved.quantity);
    }

    @Test
    void badKeysValuesAndItemsAreRefusedWithTheirReason() {
        assertEquals("Unknown setting: historyLimitt", refusal("historyLimitt", "50"));
        assertEquals("Unknown setting: lastLeaderboardReset", refusal("lastLeaderboardReset", "2024-01"));
        assertEquals("historyLimit needs a whole number, not \"lots\"", refusal("historyLimit", "lots"));
        assertEquals("enableShop needs true or false, not \"yes\"", refusal("enableShop", "yes"));
        // The range is the one the config clamps to on load, and the trial leaves the value alone.
        assertEquals("historyLimit 500 is out of range (the config would use 100)", refusal("historyLimit", "500"));
        assertEquals(30, CobbleChallengeConfig.historyLimit);

        String bad = "{\"id\":\"cobblemon:no_such_item\",\"name\":\"X\",\"price\":\"1\",\"quantity\":\"1\",\"category\":\"misc\"}";
        assertEquals("Unknown item id: cobblemon:no_such_item", refusal("shop:new", bad));
        // "services" is refused because shop items may only use the four categories listed.
        assertEquals("Unknown category: services (use pokeballs, medicine, evolution, misc)",
                refusal("shop:new", bad.replace("no_such_item", "potion").replace("misc", "services")));
        // The replace swaps the price string "1" for "1.5"; the "q that follows pins it to the
        // price, not the quantity.
        assertEquals("price needs a whole number, not \"1.5\"",
                refusal("shop:new", bad.replace("no_such_item", "potion").replace("\"1\",\"q", "\"1.5\",\"q")));
        // Adding an id the shop already has is refused with a pointer to the edit key.
        assertEquals("cobblemon:potion is already in the shop; edit it with shop:cobblemon:potion",
                refusal("shop:new", bad.replace("no_such_item", "potion")));
        // Editing an id the shop lacks is refused with a pointer to shop:new.
        assertEquals("No shop item cobblemon:nothing; use shop:new to add one", refusal("shop:cobblemon:nothing", bad));
    }
}
