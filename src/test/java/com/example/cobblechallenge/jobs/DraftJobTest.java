/*
 * Runs one draft from start to finish. A Lv 50 win first earns points for a reroll. Leaving the
 * screen pauses the draft on the current offer, and six picks give a Lv100 team. After the draft
 * battle the original party returns. A second host run on the same directory resumes an unfinished
 * selection and keeps the player's party. offer pulls the offer id out of draft advice, so that
 * the offer before a pause can be compared with the one after a resume.
 */
package com.example.cobblechallenge.jobs;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DraftJobTest {
    /**
     * This is two script lines; the script is split on "\n", so each use sends a press and then a
     * tick.
     */
    private static final String PICK = "press SELECT / 1\ntick";

    /** The offer id of the first draft advice after the output's start. */
    private static String offer(String out) {
        // The advice appears as escaped JSON inside a payload, so the regex matches the literal
        // text offer\": followed by a possibly negative integer. Only the first match is used.
        Matcher m = Pattern.compile("offer\\\\\":(-?\\d+)").matcher(out);
        assertTrue(m.find(), out);
        return m.group(1);
    }

    @Test
    void sixPicksRerollPauseBattleRestoreAndRecoveryAfterRestart(@TempDir Path run) throws Exception {
        String out = HostScript.run(run, ("join Ash 0 64 0\nop Ash\ngive Ash pikachu level=30\ngive Ash charmander level=20\n"
                + "cmd Ash /ch spawn 50\nuse Ash challenger\npress Start Battle\ntick\nbattle Ash win\ntick\n"
                + "cmd Ash /ch spawn drafter\nuse Ash drafter\nscreen\npress Reroll\ntick\n" + PICK + "\nesc\ntick\n"
                + "use Ash drafter\nscreen\n" + (PICK + "\n").repeat(5) + "party Ash\nbattle Ash win\ntick\nparty Ash\n"
                + "use Ash drafter\n" + PICK + "\nstop").split("\n"));
        // Output must not contain any dotted cobble_challenge.<name>. or cobblemon.<name>. string.
        assertFalse(Pattern.compile("(cobble_challenge|cobblemon)\\.[a-z_]+\\.").matcher(out).find(), out);
        assertTrue(HostScript.after(out, "screen").contains("button: Reroll choices / 50 CP\n"), out);
        String reroll = HostScript.after(out, "press Reroll");
        // The Lv 50 win paid 75 points, so the 50 CP reroll leaves 25. That update must arrive
        // before round 1 is sent again.
        assertTrue(reroll.indexOf("sync_points {\"points\":25}") < reroll.indexOf("start_draft {\"round\":1"), reroll);
        // Closing the screen pauses the draft; the Drafter resumes the same round-2 offer.
        String paused = HostScript.after(out, "esc");
        assertTrue(paused.contains("Draft paused."), out);
        // The offer shown after the first pick, which is the round-2 offer, is the same one given
        // when the Drafter is used again after the pause.
        assertEquals(offer(HostScript.after(out, "press SELECT")), offer(paused));
        assertTrue(HostScript.after(paused, "use Ash drafter").contains("start_draft {\"round\":2"), out);
        String battle = HostScript.after(out, "party Ash");
        assertTrue(out.contains("Draft complete! Prepare for battle!"), out);
        // split("Lv100").length - 1 counts occurrences of "Lv100" before the battle echo: six
        // drafted members, all at Lv100.
        assertEquals(6, battle.substring(0, battle.indexOf("> battle")).split("Lv100").length - 1, battle);
        String won = HostScript.after(battle, "battle Ash win");
        assertTrue(won.contains("Your original team has been restored!") && won.contains("DRAFT CHAMPION"), won);
        String restored = HostScript.after(won, "party Ash");
        // The restored party is exactly the two given Pokémon, at their original levels, with no
        // third slot.
        assertTrue(restored.startsWith("> party Ash\n  0: Pikachu Lv30 ") && restored.contains("\n  1: Charmander Lv20 ")
                && !restored.contains("  2: "), restored);
        // The offer pending after the post-battle pick is the selection left open when this host
        // run stops.
        String pending = offer(HostScript.after(restored, "press SELECT"));

        // The host stopped mid-selection: the next start keeps the selection and the party.
        String again = HostScript.run(run, "join Ash 0 64 0", "op Ash", "party Ash", "cmd Ash /ch spawn drafter",
                "use Ash drafter", "stop");
        assertTrue(again.contains("Your Draft selection is preserved."), again);
        assertTrue(HostScript.after(again, "party Ash").contains("  0: Pikachu Lv30 "), again);
        String resumed = HostScript.after(again, "use Ash drafter");
        assertTrue(resumed.contains("Resuming your selection at round 2."), resumed);
        assertEquals(pending, offer(resumed));
    }
}
