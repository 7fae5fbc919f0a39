/*
 * Sends each /ch subcommand once, first as a plain player and then after "op Ash". It checks that
 * plain players can open the viewer screens but cannot use spawn. Once operator, the level check,
 * NPC spawns, the admin payload, reload and the master bossbar commands must each respond.
 */
package com.example.cobblechallenge.jobs;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandJobTest {
    @Test
    void eachSubcommandReachesItsEntryPointAndOperatorToolsNeedPermission(@TempDir Path run) throws Exception {
        String out = HostScript.run(run, "join Ash 0 64 0", "cmd Ash /ch spawn 50", "cmd Ash /ch shop",
                "cmd Ash /ch bounties", "cmd Ash /ch titles", "cmd Ash /ch weekly", "cmd Ash /ch history",
                "cmd Ash /ch recap", "cmd Ash /ch fronts", "op Ash", "cmd Ash /challenger spawn 55",
                "cmd Ash /ch spawn drafter", "cmd Ash /ch spawn spire", "cmd Ash /ch admin", "cmd Ash /ch reload",
                "cmd Ash /ch master spawn", "cmd Ash /ch master stop", "stop");
        // spawn is refused before op with the generic unknown-command reply.
        assertTrue(HostScript.after(out, "cmd Ash /ch spawn 50").startsWith("> cmd Ash /ch spawn 50\n[Ash] chat: Unknown"), out);
        // These screens were all opened by commands sent before "op Ash", so none of them needs
        // operator rights.
        for (String opened : new String[] {"ChallengeShopScreen", "BountyScreen", "TitleScreen", "WeeklyBriefingScreen",
                "HistoryJournalScreen", "FeatureScreen \"CHALLENGER / RECAP\"", "FeatureScreen \"CHALLENGER / FRONTS\""}) {
            assertTrue(out.contains("[Ash] screen: " + opened), opened + " in\n" + out);
        }
        // The "/challenger spawn 55" line must be refused because 55 is neither 0 nor a multiple
        // of 10 between 10 and 100.
        assertTrue(out.contains("Level must be 0 (any level) or 10, 20 ... 100."), out);
        assertTrue(out.contains("spawned DraftNpcEntity") && out.contains("spawned SpireNpcEntity"), out);
        assertTrue(HostScript.after(out, "cmd Ash /ch admin").contains("\"kind\":\"admin\""), out);
        // No data pack is written in this run, so the reload reports zero datapack teams.
        assertTrue(out.contains("Config reloaded and shop resynced. Datapack teams: 0."), out);
        assertTrue(HostScript.after(out, "cmd Ash /ch master spawn").contains("bossbar add"), out);
        assertTrue(HostScript.after(out, "cmd Ash /ch master stop").contains("bossbar remove"), out);
        assertFalse(out.matches("(?s).*cobble_challenge\\.[a-z_]+\\..*"), out);
    }
}
