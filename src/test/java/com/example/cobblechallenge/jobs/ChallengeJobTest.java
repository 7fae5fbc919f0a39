/*
 * Runs three fights for a player chosen by today's bounties. The first is a challenger win at Lv
 * 50, with the party synced and restored. The second is a loss against a datapack team bound to
 * the cobble_challenge:challenger NPC class. The third is a battle against a custom trainer whose
 * name, level and team all come from a "league" data pack. Menus, payloads, party listings and the
 * saved history file are checked. player and id are static so that other jobs can pick a suitable
 * player the same way.
 */
package com.example.cobblechallenge.jobs;

import static org.junit.jupiter.api.Assertions.*;

import com.example.cobblechallenge.logic.BountyManager;
import com.example.cobblechallenge.logic.BountyType;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChallengeJobTest {
    /** A player whose bounties today fit (drawn from the UUID and the date). */
    static String player(Predicate<List<BountyType>> fits) {
        for (int i = 0; i < 5000; i++) {
            if (fits.test(BountyManager.getPlayerBounties(id("P" + i)).stream().map(b -> b.type).toList())) return "P" + i;
        }
        throw new AssertionError("no player fits");
    }

    /**
     * Builds the name-based UUID of "OfflinePlayer:" + name; the history file name read at the end
     * of the test uses this same UUID.
     */
    static UUID id(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }

    private static void pack(Path run, String path, String json) throws Exception {
        // JSON is written with single quotes for readability and turned into double quotes; every
        // file lands in pack "league" under data/league/.
        HostScript.datapack(run, "league", "data/league/" + path, json.replace('\'', '"'));
    }

    @Test
    void winLoseDatapackOpponentAndCustomTrainer(@TempDir Path run) throws Exception {
        String p = player(types -> types.contains(BountyType.SPEEDRUNNER));
        // A Lv 60 team for the standard challenger class; it shows up later as the "Lv 60" button,
        // a 90 CP base reward and opponent league:blaze.
        pack(run, "challenger/teams/blaze.json", "{'version':1,'levels':[60],'npc_classes':['cobble_challenge:challenger'],"
                + "'members':[{'species':'arcanine','moves':['flareblitz']}]}");
        pack(run, "challenger/teams/rival.json", "{'version':1,'level':40,'npc_classes':['league:rival'],'members':[{'species':'gyarados'}]}");
        pack(run, "npcs/rival.json", "{'names':['Rival Rhea']}");
        pack(run, "challenger/trainers/rival.json", "{'version':1,'level':40}");
        // Every "$" becomes the chosen player name and the script is split on ";", so each piece
        // between semicolons is one host command.
        String out = HostScript.run(run, ("join $;op $;give $ pikachu level=30;cmd $ /ch spawn 50;use $ challenger;screen;"
                + "press Start Battle;tick;party $;battle $ win;party $;tick 40;npc cobble_challenge:challenger 1 64 0;use $ npc;"
                + "press Lv 60;screen;sleep 300;press Start Battle;tick;battle $ lose;npc league:rival 2 64 0;use $ npc;press Max IVs;"
                + "press Level Sync;screen;sleep 300;press Start Battle;tick;party $;stop").replace("$", p).split(";"));
        assertFalse(Pattern.compile("cobble_challenge\\.[a-z_]+\\.").matcher(out).find(), out);
        String menu = HostScript.after(out, "screen");
        // The first menu for a spawn at 50 shows a fixed level of 50, a 75 CP base reward and
        // Level Sync turned on.
        assertTrue(menu.contains("text: Fixed Level 50") && menu.contains("text: Base reward: 75 CP") && menu.contains("button: Level Sync: ON"), out);
        String win = HostScript.after(out, "party");
        // Captures the "Pikachu Lv30 ..." text printed by the give step, so the party listed after
        // the win can be compared with it exactly.
        String before = out.replaceAll("(?s).*got (Pikachu Lv30 [^\n]*).*", "$1");
        // The first party listing, taken during the battle, shows Pikachu synced to Lv 50. The
        // second listing, taken after the win, must equal the original Lv30 line.
        assertTrue(win.contains("0: Pikachu Lv50 ") && win.contains("> party " + p + "\n  0: " + before + "\n"), out);
        assertTrue(win.contains("sync_points {\"points\":75}") && win.contains("sync_streak {\"streak\":1}")
                && win.contains("NEW RECORD: " + p + " reached streak 1 (Lv 50)"), out);
        // The SPEEDRUNNER bounty has a numeric param and, with target 1, is completed by this
        // single win.
        assertTrue(win.matches("(?s).*sync_bounties .*\"SPEEDRUNNER\",\"param\":\"\\d+\",\"target\":1,\"progress\":1,.*"), out);
        assertTrue(win.contains("PERMANENT TITLE UNLOCKED: Without a Scratch") && win.contains("nameplate: §b[👑 Champion] " + p), out);
        assertTrue(HostScript.after(out, "tick 40").contains("screen: BattleRecapScreen \"Battle Recap\""), out);
        String lose = HostScript.after(out, "press Lv 60");
        // Losing to the Lv 60 datapack team pays a 90 CP base reward in the menu, names
        // league:blaze and resets the streak to 0.
        assertTrue(lose.contains("text: Base reward: 90 CP") && lose.contains("Datapack opponent: league:blaze")
                && lose.contains("sync_streak {\"streak\":0}"), out);
        String custom = HostScript.after(out, "npc league:rival");
        // The custom trainer takes its displayed name from npcs/rival.json and level 40 from its
        // files. The two presses leave Max IVs ON and Level Sync OFF, so the party stays at Lv30
        // in this battle.
        assertTrue(custom.matches("(?s).*text: Rival Rhea\n.*text: Fixed Level 40\n.*button: Max IVs: ON\n.*button: Level Sync: OFF\n.*"
                + "Datapack opponent: league:rival.*VS §6§lRival Rhea §a- Single, Max IVs, No legendaries\n.*0: Pikachu Lv30 .*"), out);
        // The history for the player's UUID holds both the first win and the loss.
        String saved = Files.readString(run.resolve("config/cobble_challenge/history/" + id(p) + ".json"));
        assertTrue(saved.contains("\"VICTORY\"") && saved.contains("\"DEFEAT\""), saved);
    }
}
