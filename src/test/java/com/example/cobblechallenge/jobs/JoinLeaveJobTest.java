/*
 * Two host runs share one directory. The first fixes today's bounties through a pre-written file,
 * then plays a win, chooses a title, leaves and stops. It checks the payloads and the recipe that
 * the join alone sends. The second run rejoins and must read back the streak, points, bounty
 * progress, title, history and unlocked titles instead of starting fresh.
 */
package com.example.cobblechallenge.jobs;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.UUID;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 2: what a joining player receives, and every store saved on leave and stop and read back on restart. */
class JoinLeaveJobTest {
    @Test
    void joinSyncsThePlayerAndARestartReadsBackEveryStore(@TempDir Path run) throws Exception {
        // Today's bounties are given, so the win moves one of them whatever the day's draw would be.
        String bounty = "{\"type\":\"%s\",\"param\":\"\",\"target\":1,\"progress\":0,\"completed\":false,\"claimed\":false}";
        Files.createDirectories(run.resolve("config"));
        // The file is keyed by Ash's name-based UUID and dated with LocalDate.now() in the test
        // JVM's zone, so the host treats these three bounties as today's and does not draw new
        // ones.
        Files.writeString(run.resolve("config/player_bounties.json"), "{\"" + UUID.nameUUIDFromBytes("OfflinePlayer:Ash".getBytes(
                StandardCharsets.UTF_8)) + "\":{\"dateAssigned\":\"" + LocalDate.now() + "\",\"bounties\":["
                + String.format(bounty, "PACIFIST") + "," + String.format(bounty, "DRAFT_MASTER") + "," + String.format(bounty, "DUO_DYNAMIQUE") + "]}}");
        String first = HostScript.run(run, "join Ash 0 64 0", "op Ash", "give Ash pikachu level=30", "cmd Ash /ch spawn 50",
                "use Ash challenger", "press Start Battle", "tick", "battle Ash win", "tick",
                "cmd Ash /ch titles", "press Without a Scratch", "tick", "leave Ash", "stop");
        // join holds only what was printed before "op", which is exactly what the join itself
        // sent.
        String join = first.substring(0, first.indexOf("> op"));
        for (String sent : new String[] {"trainer_list {\"trainers\":{}}", "sync_streak {\"streak\":0}", "sync_points {\"points\":0}",
                "sync_shop {\"shopItems\":[{\"id\":\"cobblemon:poke_ball\"", "sync_bounties {\"bounties\":[{\"type\":"})
            assertTrue(join.contains("[Ash] payload: cobble_challenge:" + sent), join);
        assertTrue(join.contains("[Ash] recipe: cobble_challenge:field_guide"), join);
        // The bounties as the win left them: a restart must read them back, not draw new ones.
        String bounties = first.substring(first.lastIndexOf("sync_bounties"), first.indexOf('\n', first.lastIndexOf("sync_bounties")));
        assertTrue(bounties.contains("\"progress\":1"), first);

        String again = HostScript.run(run, "join Ash 0 64 0", "cmd Ash /ch history", "screen", "cmd Ash /ch titles", "stop");
        // The second run must send that exact bounty line again, along with streak 1, 75 points
        // and the chosen title's nameplate. It must also send the Lv 50 victory, escaped inside a
        // payload, and the title list with cc_clean preferred.
        for (String read : new String[] {"sync_streak {\"streak\":1}", "sync_points {\"points\":75}", bounties,
                "nameplate: [Without a Scratch] Ash", "\\\"level\\\":50,\\\"result\\\":\\\"VICTORY\\\"",
                "{\"currentPreferred\":\"cc_clean\",\"unlockedTitles\":[\"cc_clean\",\"cc_veteran\",\"cc_champion\"]}"})
            assertTrue(again.contains(read), read + " missing in:\n" + again);
        assertFalse(again.matches("(?s).*cobble_challenge\\.[a-z_]+\\..*"), again);
    }
}
