/*
 * Checks the co-op invite flow against a community target of one win. The first invite goes
 * straight to Misty and is declined. After Brock joins, a second invite opens a player picker, and
 * Misty accepts. The joint win must pay both players 75 points and add one co-op win to the
 * community counter, which is written to community.json.
 */
package com.example.cobblechallenge.jobs;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CoopJobTest {
    @Test
    void invitesAreDeclinedOrAcceptedAndTheCoopWinPaysBothAndTheCommunity(@TempDir Path run) throws Exception {
        Files.createDirectories(run.resolve("config"));
        // With a target of 1, the single co-op win reaches the goal and prints "Community: 1/1".
        Files.writeString(run.resolve("config/cobble_challenge.json"), "{\"communityCoopTarget\":1}");
        // Gary joins at x 100 while the others join within 5 blocks of Ash. The picker is expected
        // to list Brock and not Gary.
        String out = HostScript.run(run, "join Ash 0 64 0", "join Misty 3 64 0", "join Gary 100 64 0", "op Ash",
                "give Ash pikachu level=30", "give Ash eevee level=30", "give Misty eevee level=30", "give Misty pikachu level=30",
                "cmd Ash /ch spawn 50", "use Ash challenger", "press Invite Co-op", "tick", "as Misty", "screen",
                "press Decline", "tick", "join Brock 5 64 0", "sleep 300", "as Ash", "use Ash challenger",
                "press Invite Co-op", "screen", "press Misty", "tick", "as Misty", "press Accept", "tick",
                "battle Ash win", "cmd Misty /ch weekly", "stop");
        assertFalse(Pattern.compile("cobble_challenge\\.[a-z_]+\\.").matcher(out).find(), out);
        String direct = HostScript.after(out, "press Invite Co-op");
        // With Misty as the only other listed player, the first invite goes to her directly and no
        // picker is shown.
        assertTrue(direct.startsWith("> press Invite Co-op\n[Ash] chat: §6[Co-op] §eSending invite to §aMisty"), out);
        assertTrue(direct.contains("[Misty] screen CoopInviteScreen \"Co-op Invitation\""), out);
        assertTrue(HostScript.after(out, "press Decline").contains("[Ash] chat: §c[Co-op] Misty declined your invitation."), out);
        // The first "screen" is issued as Misty, so its next line is not an Ash line. Searching
        // for "screen" followed by "[Ash]" therefore finds the second screen. The split at "press
        // Misty" ends the slice before the pick is made.
        String pick = HostScript.after(out, "screen\n[Ash]").split("> press Misty")[0];
        assertTrue(pick.contains("CoopPlayerSelectScreen") && pick.contains("button: Brock") && !pick.contains("Gary"), out);
        String won = HostScript.after(out, "battle Ash win");
        assertTrue(HostScript.after(out, "press Accept").contains("[Co-op] BATTLE STARTED!"), out);
        assertTrue(won.contains("[Misty] chat: §a§l[Co-op] Victory! You and Ash won!"), out);
        // Both players get the same 75 points that a solo win at Lv 50 pays.
        assertTrue(won.contains("[Misty] payload: cobble_challenge:sync_points {\"points\":75}"), out);
        assertTrue(won.contains("[Ash] payload: cobble_challenge:sync_points {\"points\":75}"), out);
        assertTrue(won.contains("Community: 1/1 co-op wins"), out);
        assertTrue(Files.readString(run.resolve("config/cobble_challenge/community.json")).contains("\"wins\": 1"), out);
    }
}
