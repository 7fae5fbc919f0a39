/*
 * Checks three gold global announcements: a new streak record, a rare Mystery Box prize and a
 * finished draft battle. Each must reach both online players as a payload and show as the first
 * HUD line. The config is written before the host starts so that the box can only yield one
 * reward. Each expected message is located by the command whose output should contain it. The last
 * check confirms that the HUD line is gone after its 120-tick duration.
 */
package com.example.cobblechallenge.jobs;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AnnouncementJobTest {
    @Test
    void recordRarePrizeAndDraftVictoryReachEveryHud(@TempDir Path run) throws Exception {
        // One Mystery Box prize, weight 1: at or below the announce threshold (10), so rare.
        Files.createDirectories(run.resolve("config"));
        // With a single reward in the pool the box must pick the Master Ball. A box price of 50
        // stays within what one win at Lv 50 pays (75 CP in the other jobs).
        Files.writeString(run.resolve("config/cobble_challenge.json"), "{\"priceMysteryBox\": 50, \"gachaRewards\": "
                + "[{\"id\": \"cobblemon:master_ball\", \"name\": \"Master Ball\", \"weight\": 1, \"minQty\": 1, \"maxQty\": 1}]}");
        List<String> lines = new ArrayList<>(List.of("join Ash 0 64 0", "join Misty 3 64 0", "op Ash",
                "give Ash pikachu level=30", "cmd Ash /ch spawn 50", "use Ash challenger", "press Start Battle", "tick",
                "battle Ash win", "tick", "hud", "cmd Ash /ch shop", "tick", "press Mystery Box", "press Open", "tick",
                "hud", "esc", "cmd Ash /ch spawn drafter", "use Ash drafter"));
        // Six rounds of choosing the first offer fill the draft team before its battle is fought.
        for (int round = 0; round < 6; round++) lines.addAll(List.of("press SELECT / 1", "tick"));
        lines.addAll(List.of("battle Ash win", "tick", "hud", "tick 120", "hud", "stop"));
        String out = HostScript.run(run, lines.toArray(String[]::new));
        // Each step: where its output starts (a record win, the box, the draft's battle) and the message.
        String[][] expected = {{"battle Ash win", "🏆 NEW RECORD: Ash reached streak 1 (Lv 50)! 🏆"},
                {"press Open", "✨ Ash WON A MASTER BALL! ✨"},
                {"use Ash drafter", "🏆 Ash HAS CONQUERED THE ULTIMATE CHALLENGE! 🏆"}};
        for (String[] step : expected) {
            // For the draft step the message follows the battle that comes after "use Ash
            // drafter", so the inner search looks for "battle". For the other steps the inner
            // search repeats the same command and returns the same text.
            String part = HostScript.after(HostScript.after(out, step[0]), step[0].startsWith("use") ? "battle" : step[0]);
            for (String name : new String[] {"Ash", "Misty"}) {
                assertTrue(part.contains("[" + name + "] payload: cobble_challenge:global_announcement {\"message\":\""
                        + step[1] + "\",\"isGold\":true,\"durationTicks\":120}"), name + " " + step[1] + "\n" + out);
            }
            // The announcement must be the very first HUD line printed after the next "hud" echo.
            assertTrue(HostScript.after(part, "hud").startsWith("> hud\n  hud: " + step[1] + "\n"), step[1] + "\n" + out);
        }
        // The banner is gone once its 120 ticks have passed.
        assertFalse(HostScript.after(out, "tick 120").split("> stop")[0].contains("hud: "), out);
        assertFalse(out.matches("(?s).*cobble_challenge\\.[a-z_]+\\..*"), out);
    }
}
