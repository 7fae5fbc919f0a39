/*
 * Places a League Showcase block and checks who may use it. Placement is tried on a floor face and
 * refused, then succeeds on a wall face. The owner opens the card and sneak-clicks to cycle a pin,
 * while a visitor can only view it. A second HostScript.run on the same run directory restarts the
 * host, checking that the pin order, the recipe grant and the challenger's fixed level survive.
 * The showcase is placed against the north face of the planks at 0 64 5, so it sits at 0 64 4, the
 * block every useblock targets.
 */
package com.example.cobblechallenge.jobs;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShowcaseJobTest {
    @Test
    void ownerPlacesAndCyclesTheCardOthersOnlyView(@TempDir Path run) throws Exception {
        // The trailing "leave Misty" and rejoin test that the field guide recipe is not granted
        // twice.
        String out = HostScript.run(run, "join Ash 0 64 0", "join Misty 0 64 0",
                "item Ash minecraft:oak_planks 1", "place Ash minecraft:oak_planks 0 64 5 up",
                "item Ash cobble_challenge:league_showcase 1", "place Ash cobble_challenge:league_showcase 0 64 5 up",
                "place Ash cobble_challenge:league_showcase 0 64 5 north", "useblock Ash 0 64 4", "screen", "esc",
                "useblock Ash 0 64 4 sneak hit 0.8 64.1 4", "screen", "esc",
                "as Misty", "useblock Misty 0 64 4", "screen", "useblock Misty 0 64 4 sneak hit 0.8 64.1 4",
                "op Ash", "cmd Ash /ch spawn 70", "leave Misty", "join Misty 0 64 0", "stop");
        // The top of the planks is a floor: nothing is placed there; the wall face takes it.
        String floor = HostScript.after(out, "place Ash cobble_challenge:league_showcase 0 64 5 up");
        // The FAIL line must be the very next line after the echoed command, not some later
        // placement.
        assertTrue(floor.matches("(?s)[^\n]*\n\\[host] place: FAIL.*"), out);
        assertTrue(HostScript.after(floor, "place Ash cobble_challenge:league_showcase 0 64 5 north").contains("place: SUCCESS"), out);
        // The trailing newline skips the sneak variant, whose echo shares this prefix.
        String owner = HostScript.after(out, "useblock Ash 0 64 4\n");
        assertTrue(owner.contains("journal_view {\"kind\":\"showcase\""), out);
        // The card rides as a JSON string inside the journal_view payload, so its quotes arrive
        // escaped; the owner starts with pins 0, 1 and 2.
        assertTrue(owner.contains("\\\"name\\\":\\\"Ash\\\"") && owner.contains("\\\"slots\\\":[0,1,2]"), out);
        assertTrue(owner.contains("[Ash] screen ShowcaseScreen \"League Showcase\"") && owner.contains("text: Spire"), out);
        assertTrue(owner.contains("text: Sneak-click below a pin"), out);
        // Sneak-using the lower strip with an empty hand cycles that pin to the next free one.
        String cycled = HostScript.after(out, "useblock Ash 0 64 4 sneak");
        // Pin 0 moves to 3, the lowest slot not already pinned by 1 or 2.
        assertTrue(cycled.contains("\\\"slots\\\":[3,1,2]") && cycled.contains("text: Draft Wins"), out);
        String visitor = HostScript.after(out, "useblock Misty 0 64 4\n");
        assertTrue(visitor.contains("[Misty] screen ShowcaseScreen") && visitor.contains("text: Ash"), out);
        // A visitor gets the generic subtitle and no sneak-click hint.
        assertTrue(visitor.contains("text: A trainer's league record.") && !visitor.contains("Sneak-click"), out);
        // A visitor's sneak-use shows the card but never cycles it.
        assertTrue(HostScript.after(out, "useblock Misty 0 64 4 sneak").contains("\\\"slots\\\":[3,1,2]"), out);
        assertFalse(out.matches("(?s).*cobble_challenge\\.[a-z_]+\\..*"), out);
        // A player who rejoins keeps the field guide recipe and is not offered it again.
        assertTrue(out.contains("[Misty] recipe: cobble_challenge:field_guide") && !HostScript.after(out, "leave Misty").contains("recipe:"), out);

        // After a restart the world keeps the showcase with its card and the challenger with its level.
        String restarted = HostScript.run(run, "join Ash 0 64 0", "join Misty 0 64 0", "useblock Ash 0 64 4", "screen", "esc",
                "as Misty", "useblock Misty 0 64 4", "screen", "as Ash", "use Ash challenger", "screen", "stop");
        // The restarted session must grant no recipe at all, since both players already hold it.
        assertFalse(restarted.contains("recipe:"), restarted);
        String ownerAgain = HostScript.after(restarted, "useblock Ash 0 64 4");
        assertTrue(ownerAgain.contains("\\\"slots\\\":[3,1,2]") && ownerAgain.contains("text: Sneak-click below a pin"), restarted);
        String visitorAgain = HostScript.after(restarted, "useblock Misty 0 64 4");
        assertTrue(visitorAgain.contains("\\\"slots\\\":[3,1,2]") && visitorAgain.contains("[Misty] screen ShowcaseScreen")
                && visitorAgain.contains("text: Ash\n"), restarted);
        // The challenger spawned earlier with /ch spawn 70 still reports its level after the
        // restart.
        assertTrue(HostScript.after(restarted, "use Ash challenger").contains("text: Fixed Level 70"), restarted);
    }
}
