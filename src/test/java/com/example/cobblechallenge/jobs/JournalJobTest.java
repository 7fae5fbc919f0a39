/*
 * Covers two datapack-driven modes and the journal features. The first test plays a weekly
 * challenge and a Two Fronts course built from a fronts file in pack "fp". The second test plays a
 * loss and five wins at Lv 50, then checks the rematch prompt, the mastered badge, the passport,
 * history paging and a signature battle. The signature battle uses a team placed under the
 * cobble_challenge namespace. has slices the output at a command echo and checks the given parts
 * there.
 */
package com.example.cobblechallenge.jobs;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JournalJobTest {
    /**
     * TEAMS takes a namespace and a team path; TEAM is a one-member team of the given species.
     */
    private static final String TEAMS = "data/%s/challenger/teams/%s.json", TEAM = "{\"version\":1,\"members\":[{\"species\":\"%s\"}]}";

    /**
     * Each part is searched in the text from the first echo of after to the end of the output.
     * Every call also checks the whole output for any dotted cobble_challenge.<name>. string.
     */
    private static void has(String out, String after, String... parts) {
        String tail = HostScript.after(out, after);
        for (String part : parts) assertTrue(tail.contains(part), part + " after " + after + " in:\n" + out);
        assertFalse(Pattern.compile("cobble_challenge\\.[a-z_]+\\.").matcher(out).find(), out);
    }

    @Test
    void weeklyTableAndDatapackFrontsCourse(@TempDir Path run) throws Exception {
        HostScript.datapack(run, "fp", TEAMS.formatted("fp", "a"), TEAM.formatted("eevee"));
        HostScript.datapack(run, "fp", TEAMS.formatted("fp", "b"), TEAM.formatted("pidgey"));
        // Front A has only team fp:a and Front B only fp:b, so the course has one wave per front.
        // The file sets level 30, yet the test expects level 60 after pressing "Lv 60".
        HostScript.datapack(run, "fp", "data/fp/challenger/fronts/duo.json",
                "{\"version\":1,\"team_size\":1,\"level\":30,\"waves_a\":[\"fp:a\"],\"waves_b\":[\"fp:b\"]}");
        String out = HostScript.run(run, "join Ash 0 64 0", "op Ash", "give Ash pikachu level=50",
                "give Ash charmander level=50", "cmd Ash /ch spawn 100", "cmd Ash /ch weekly", "screen", "press Start Weekly",
                "tick", "battle Ash win 7", "cmd Ash /ch weekly", "screen", "cmd Ash /ch fronts", "screen", "press Lv 60",
                "press Start course", "tick", "battle Ash win 3", "sleep 300", "cmd Ash /ch fronts", "screen",
                "press Next wave", "tick", "battle Ash win 4", "stop");
        has(out, "cmd Ash /ch weekly", "WeeklyBriefingScreen", "No scores yet this week.");
        // The weekly win in 7 turns must produce a table row with rank 1, the player and 7, and
        // weekly.json must store 7 turns.
        has(out, "battle Ash win 7", "Weekly challenge complete!", "text: 1\n  text: Ash\n  text: 7\n");
        assertTrue(Files.readString(run.resolve("config/cobble_challenge/weekly.json")).contains("\"turns\": 7"));
        has(out, "cmd Ash /ch fronts", "FrontsBriefingScreen", "fp:duo", "text: Pikachu", "text: Charmander");
        // The first wave is fp:a on front A; once it is cleared, the course moves to front B with
        // fp:b and then completes.
        has(out, "press Start course", "Front A · wave 1 — fp:a", "Front A · wave 1 cleared! Next: Front B",
                "\\\"level\\\":60", "1 of 2 waves cleared", "Front B · wave 1 — fp:b", "Two Fronts complete!");
    }

    @Test
    void journalPassportRecapAndSignature(@TempDir Path run) throws Exception {
        // This pack is named "sig" but writes the team under data/cobble_challenge/, at
        // signature/veteran_blaze.
        HostScript.datapack(run, "sig", TEAMS.formatted("cobble_challenge", "signature/veteran_blaze"), TEAM.formatted("arcanine"));
        List<String> s = new ArrayList<>(List.of("join Ash 0 64 0", "op Ash", "give Ash pikachu level=50",
                "cmd Ash /ch spawn 50", "use Ash challenger", "press Start Battle", "tick", "battle Ash lose 4",
                "sleep 260", "use Ash challenger", "tick", "screen", "esc"));
        // Five consecutive wins at Lv 50 lead to the mastered badge and "5 wins" on the passport.
        for (int i = 1; i <= 5; i++) s.addAll(List.of("use Ash challenger", "press Start Battle", "tick", "battle Ash win " + i, "sleep 260"));
        s.addAll(List.of("tick 25", "screen", "press Passport", "tick", "screen", "cmd Ash /ch history", "sleep 300",
                "press Next", "tick 2", "screen", "sleep 300", "press Previous", "tick 2", "screen",
                "use Ash challenger", "tick", "screen", "press Signature Battle", "tick", "battle Ash win 9", "cmd Ash /ch recap", "screen", "stop"));
        String out = HostScript.run(run, s.toArray(String[]::new));
        has(out, "battle Ash lose", "Rival awaits at Lv 50", "text: Back for a rematch?");
        has(out, "tick 25", "screen: BattleRecapScreen", "BADGE MASTERED: Challenger Lv 50");
        has(out, "press Passport", "PassportScreen", "text: MASTERED\n  text: 5 wins");
        // The history journal holds the loss and the five wins over two pages. The defeat must
        // appear after Next, and Previous must return to page 1.
        has(out, "press Next", "text: Page 2 / 2", "text: Defeat", "press Previous", "text: Page 1 / 2");
        // Opening the challenger afterwards signals signature_ready with a Signature Battle
        // button, and winning that battle earns the Lv 50 seal shown in the recap.
        has(out, "press Previous", "signature_ready",
                "button: Signature Battle", "NEW SIGNATURE SEAL: Lv 50", "SIGNATURE  /  Lv 50");
    }
}
