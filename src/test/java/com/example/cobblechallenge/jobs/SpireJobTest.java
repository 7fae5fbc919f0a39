/*
 * Climbs five Spire floors in one scripted session, checking the points each floor pays. It then
 * takes the Rest perk offered after the floor-5 boss, abandons the run and reads back the
 * best-floor record. Each floor is the same block of commands: open, wait out the rate limit,
 * press, tick, win, tick. The first floor is entered with "Begin Ascent" and the other four with
 * "Continue".
 */
package com.example.cobblechallenge.jobs;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpireJobTest {
    @Test
    void fiveFloorsBossPerkAbandonAndBestFloor(@TempDir Path run) throws Exception {
        // Spire actions are rate-limited to one each 250 ms, hence the sleeps.
        String floor = "use Ash spire\nsleep 300\npress %s\ntick\nbattle Ash win\ntick\n";
        String out = HostScript.run(run, ("join Ash 0 64 0\nop Ash\ngive Ash pikachu level=30\ncmd Ash /ch spawn spire\n"
                + "use Ash spire\nscreen\n" + floor.formatted("Begin Ascent") + floor.formatted("Continue").repeat(4)
                + "use Ash spire\nscreen\nsleep 300\npress Rest\ntick\nuse Ash spire\nsleep 300\npress Abandon\npress Confirm\ntick\n"
                + "use Ash spire\npress Sky Style\nscreen\nstop").split("\n"));
        // A raw translation key such as cobble_challenge.x.y must never reach the output.
        assertFalse(Pattern.compile("cobble_challenge\\.[a-z_]+\\.").matcher(out).find(), out);
        assertTrue(HostScript.after(out, "screen").contains("button: Begin Ascent\n"), out);
        assertTrue(out.contains("The ascent begins!"), out);
        // Each floor pays its points at its win: the recap shows them and the total rises.
        String[] wins = out.split("> battle Ash win");
        // The running totals are 15, 45, 75, 105 and 150, each of which must appear as the synced
        // balance after its floor.
        int[] paid = {15, 30, 30, 30, 45};
        for (int f = 1, total = 0; f <= 5; f++) {
            total += paid[f - 1];
            assertTrue(wins[f].contains("Floor " + f + " cleared!") && wins[f].contains("sync_points {\"points\":" + total + "}")
                    && wins[f].contains("Challenge Points received: " + paid[f - 1] + "\\n"), "floor " + f + ":\n" + wins[f]);
        }
        assertTrue(out.contains("Floor 5 §c§lBOSS") && out.contains("Floor 5 cleared! §6Choose a perk"), out);
        // After five clears the run points at floor 6 with a perk pending, and bestFloor stays 0
        // until the run ends.
        assertTrue(out.matches("(?s).*\"currentFloor\":6,\"bestFloor\":0,\"npcEntityId\":\\d+,\"perkPending\":true.*"), out);
        assertTrue(out.contains("button: Rest\n  button: Recovery\n  button: Risk\n"), out);
        assertTrue(HostScript.after(out, "press Rest").contains("Rest: your standing Pokémon are fully healed."), out);
        String abandon = HostScript.after(out, "press Confirm");
        assertTrue(abandon.contains("Spire run abandoned: 5 floors cleared. §6§lNEW RECORD!"), abandon);
        // Abandoning records the floors cleared but pays no points.
        assertFalse(abandon.contains("sync_points"), abandon);
        String best = HostScript.after(abandon, "use Ash spire");
        // With no active run the status reports floor 0 and the record of 5.
        assertTrue(best.contains("\"hasActiveRun\":false,\"currentFloor\":0,\"bestFloor\":5"), best);
        assertTrue(HostScript.after(best, "screen").matches("(?s).*screen SpireScreen.*text: Record\n  text: 5\n  text: floors cleared.*"), best);
    }
}
