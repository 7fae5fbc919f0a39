/*
 * Buys from the Challenge shop in one scripted session: a refused and an accepted item purchase,
 * three Pokémon services, and Mystery Boxes opened through /ch shop. Each step is checked against
 * the points synced after it. The config prices every service and the box at 5 and lists one gacha
 * reward, so each box can only yield Rare Candy. The final steps fill the inventory to check that
 * boxes and purchases are refused. The sleeps keep consecutive presses apart.
 */
package com.example.cobblechallenge.jobs;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShopJobTest {
    @Test
    void buysItemsServicesAndBoxesAndRefusesWhatItMust(@TempDir Path run) throws Exception {
        Files.createDirectories(run.resolve("config"));
        Files.writeString(run.resolve("config/cobble_challenge.json"),
                "{\"priceMaxIVs\": 5, \"priceResetEVs\": 5, \"priceShinyfy\": 5, \"priceMysteryBox\": 5, \"gachaRewards\": "
                + "[{\"id\": \"cobblemon:rare_candy\", \"name\": \"Rare Candy\", \"weight\": 50, \"minQty\": 1, \"maxQty\": 1}]}");
        // One win at level 50 pays 75 CP; the Challenge screen's Shop tab, then /ch shop.
        String out = HostScript.run(run, "join Ash 0 64 0", "give Ash pikachu level=30 ivs=0", "op Ash",
                "cmd Ash /ch spawn 50", "use Ash challenger", "press Start Battle", "tick", "battle Ash win", "tick",
                "use Ash challenger", "press Shop", "tick", "press Buy #2", "tick", "sleep 300", "press Buy", "tick",
                "inv Ash", "sleep 300", "press Services", "press Buy #1", "tick", "sleep 300", "press Buy #2", "tick",
                "sleep 300", "press Buy #3", "tick", "sleep 300", "press 2", "press Buy", "tick", "party Ash",
                "sleep 300", "cmd Ash /ch shop", "tick", "press Mystery Box", "press Open", "tick", "inv Ash", "screen",
                "sleep 300", "item Ash minecraft:paper 2304", "press Open", "tick", "sleep 300", "press Poké Balls",
                "press Buy #2", "tick", "stop");
        // From here on Ash has the 75 CP paid by the single level-50 win.
        String shop = HostScript.after(out, "press Shop");
        assertTrue(shop.contains("screen: ChallengeShopScreen"), out);
        // Buy #2 is the Great Ball at 100 Pts, more than the 75 held, so it is refused.
        assertTrue(shop.contains("Not enough points! You need 100 Pts for Great Ball."), out);
        // The trailing newline matches the bare "press Buy" echo and not "press Buy #2".
        String item = HostScript.after(shop, "press Buy\n");
        // 75 − 50 for five Poké Balls leaves 25.
        assertTrue(item.contains("sync_points {\"points\":25}") && item.contains("You bought 5x Poké Ball for 50 Pts!"), out);
        assertTrue(HostScript.after(item, "inv Ash").contains("5 cobblemon:poke_ball"), out);
        // The three services cost 5 each, taking the balance from 25 down to 10.
        for (String service : new String[] {"Max IVs", "Reset EVs", "Shinyfy"}) {
            assertTrue(out.contains("Service applied to Pikachu (Slot 1): " + service + " for 5 Pts!"), service + "\n" + out);
        }
        // "press 2" picks party slot 2, which is empty, so that purchase is refused and the
        // balance stays at 10.
        assertTrue(out.contains("sync_points {\"points\":10}") && out.contains("No Pokémon in party slot 2!"), out);
        // Max IVs raised the stat line of a zero-IV Pikachu; Shinyfy made it shiny.
        assertTrue(HostScript.after(out, "party Ash").matches("(?s)> party Ash\n  0: Pikachu Lv30 shiny \\S+ static \\d+/70 HP.*"), out);
        // /ch shop sends the open_shop payload, and opening a box from it costs 5 more: 10 − 5 =
        // 5.
        String box = HostScript.after(out, "cmd Ash /ch shop");
        assertTrue(box.contains("payload: cobble_challenge:open_shop") && box.contains("payload: cobble_challenge:gacha_result"), out);
        assertTrue(box.contains("sync_points {\"points\":5}") && box.contains("GACHA! §eYou won 1x Rare Candy!"), out);
        assertTrue(HostScript.after(box, "inv Ash").contains("  2: 1 cobblemon:rare_candy"), out);
        assertTrue(HostScript.after(box, "screen").contains("text: Last reward: 1x Rare Candy"), out);
        // 2304 paper is 36 stacks of 64, enough to fill the main inventory before the next box and
        // purchase.
        String full = HostScript.after(out, "item Ash");
        assertTrue(full.contains("Your inventory is full! Please make space before opening Mystery Boxes."), out);
        assertTrue(full.contains("Your inventory is full. Make room before purchasing."), out);
        // No raw translation key of the form cobble_challenge.x.y may reach any output line.
        assertFalse(out.matches("(?s).*cobble_challenge\\.[a-z_]+\\..*"), out);
    }
}
