/*
 * Runs one scripted host session in which a win streak summons the Master, two players' wins wear
 * its health down, and an operator-spawned Master later expires. The config written first sets the
 * spawn chance base to 100, a 50% health loss per victory, a one-minute lifetime and a single
 * dialogue line. HostScript.run feeds the commands in order and returns the whole transcript.
 * HostScript.after cuts that transcript from a command's echo, so each assertion sees only what
 * followed that step.
 */
package com.example.cobblechallenge.jobs;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MasterJobTest {
    @Test
    void theStreakSummonsTheMasterWhoIsWornDownAndAnOperatorsMasterExpires(@TempDir Path run) throws Exception {
        Files.createDirectories(run.resolve("config"));
        Files.writeString(run.resolve("config/cobble_challenge.json"), "{\"masterSpawnChanceBase\":100,"
                + "\"masterVictoryHpLossPercentage\":50,\"masterEventDurationMinutes\":1,\"masterDialogues\":[\"Kneel!\"]}");
        String out = HostScript.run(run, "join Ash 0 64 0", "join Misty 3 64 0", "op Ash",
                "give Ash pikachu level=30", "give Misty eevee level=30", "cmd Ash /ch spawn 50", "use Ash challenger",
                "press Start Battle", "tick", "battle Ash win", "tick 101", "use Ash master", "battle Ash win",
                "use Misty master", "battle Misty win", "inv Misty", "cmd Ash /ch master spawn", "sleep 60100", "tick", "stop");
        // The first "battle Ash win" is Ash's one-win streak, which is what summons the Master.
        String summoned = HostScript.after(out, "battle Ash win");
        assertTrue(summoned.contains("Ash's 1 win streak attracted the MASTER"), out);
        assertTrue(summoned.contains("[Misty] bossbar add: §6§lMASTER OF CHALLENGES 100%"), out);
        assertTrue(summoned.contains("spawned ChallengeNpcEntity['Kneel!'"), out);
        String worn = HostScript.after(out, "use Ash master");
        assertTrue(worn.contains("ChallengeNpcEntity['§6§lMASTER OF CHALLENGES'"), out);
        assertTrue(worn.contains("[Ash] chat: §6§lThe fated match against the Master begins!"), out);
        // With masterVictoryHpLossPercentage at 50, Ash's victory takes the bar from 100% to 50%.
        assertTrue(worn.contains("[Misty] bossbar update: §6§lMASTER OF CHALLENGES 50%"), out);
        String end = HostScript.after(out, "battle Misty win");
        // Misty's win removes the second 50%, so the bar is removed and not updated to 0%.
        assertTrue(end.contains("[Misty] bossbar remove"), out);
        assertTrue(end.contains("[Ash] payload: cobble_challenge:sync_points {\"points\":825}"), out);
        assertTrue(end.contains("[Misty] payload: cobble_challenge:sync_points {\"points\":750}"), out);
        // The pattern wants inventory slot 0 to hold a single-digit stack of some cobblemon item
        // right after the echo.
        assertTrue(HostScript.after(out, "inv Misty").matches("(?s)> inv Misty\\s+0: \\d cobblemon:.*"), out);
        String expiry = HostScript.after(out, "cmd Ash /ch master spawn");
        // A Master spawned by command credits the streak to "Admin" with 0 wins.
        assertTrue(expiry.contains("Admin's 0 win streak"), out);
        // The 60100 ms sleep runs 100 ms past the one-minute duration, so the next tick finds the
        // Master expired.
        assertTrue(HostScript.after(expiry, "tick").contains("has vanished into the shadows"), out);
    }
}
