/*
 * Picks a player whose three bounties can all be finished by battles, evolutions and purchases. It
 * plays a win, views the Hall of Fame and fights an underdog battle. It then evolves two Pokémon
 * and buys four shop items, so all bounties can be claimed. The third claim pays the perfect-day
 * bonus. Finally it checks the title picker in AUTO mode, with a chosen title and with none.
 * Player choice and UUIDs come from ChallengeJobTest's helpers.
 */
package com.example.cobblechallenge.jobs;

import static com.example.cobblechallenge.logic.BountyType.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.cobblechallenge.logic.BountyManager;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LeagueBoardJobTest {
    @Test
    void rankingsBountyClaimsWithPerfectDayAndTitlePicker(@TempDir Path run) throws Exception {
        // A player whose three bounties today are done by battles, evolutions and purchases.
        String p = ChallengeJobTest.player(EnumSet.of(SPEEDRUNNER, PACIFIST, UNDERDOG, THE_EVOLVED, SHOP_ADDICT)::containsAll);
        // The UNDERDOG bounty's param is used as the spawn level for the second challenger. If the
        // player has no UNDERDOG bounty, level 40 is used.
        String underdog = BountyManager.getPlayerBounties(ChallengeJobTest.id(p)).stream()
                .filter(b -> b.type == UNDERDOG).map(b -> b.param).findFirst().orElse("40");
        // Level Sync starts ON, so pressing it turns it off before the underdog battle. The two
        // evolve steps and four purchases match the other bounty types.
        String out = HostScript.run(run, ("join $;op $;give $ pikachu level=5;give $ eevee level=5;cmd $ /ch spawn 50;use $ challenger;"
                + "press Start Battle;tick;battle $ win 1;use $ challenger;press Rankings;tick;sleep 300;press Lv 50;tick;screen;esc;"
                + "cmd $ /ch spawn " + underdog + ";use $ challenger;press Level Sync;press Start Battle;tick;battle $ win 1;"
                + "evolve $ 0 raichu;evolve $ 1 umbreon;cmd $ /ch bounties;screen;press Claim;tick;press Claim;tick;press Claim;tick;"
                + "cmd $ /ch shop;press Buy #1;tick;sleep 300;press Buy #2;tick;sleep 300;press Buy #3;tick;sleep 300;press Buy #4;tick;"
                + "cmd $ /ch bounties;press Claim;tick;cmd $ /ch titles;screen;press Without a Scratch;tick;sleep 300;"
                + "cmd $ /ch titles;press None;tick;stop").replace("$", p).split(";"));
        assertFalse(Pattern.compile("cobble_challenge\\.[a-z_]+\\.").matcher(out).find(), out);
        // The Rankings screen opens on the Lv 100 board, which is empty, and the player's rank is
        // -1 when not listed.
        String ranks = out.substring(out.indexOf("> press Rankings"), out.indexOf("> press Lv 50"));
        assertTrue(ranks.contains("screen: LeaderboardScreen \"HALL OF FAME\"")
                && ranks.contains("sync_leaderboard {\"level\":100,\"entries\":[],\"playerRank\":-1}"), out);
        String lv50 = HostScript.after(out, "press Lv 50");
        // The Lv 50 board lists only this player, with streak 1 and rank 1.
        assertTrue(lv50.contains("\"level\":50,\"entries\":[{\"uuid\":\"" + ChallengeJobTest.id(p) + "\",\"name\":\"" + p + "\",\"streak\":1}],\"playerRank\":1}")
                && lv50.contains("text: " + p + "\n"), out);
        // Three claims; the third pays the perfect-day bonus on top of its reward.
        assertEquals(3, out.split("Claimed \\d+ Challenge Points").length - 1, out);
        // PERFECT DAY appears exactly once, and after the last claim message.
        assertTrue(out.indexOf("PERFECT DAY") > out.lastIndexOf("§aClaimed ") && out.indexOf("PERFECT DAY") == out.lastIndexOf("PERFECT DAY"), out);
        // The regex finds a points update, then the next claim with no points update in between,
        // then PERFECT DAY, then the next points update. The later total must equal the earlier
        // total plus the claim plus 2000. For example, 300 before and a claim of 100 give 2400.
        Matcher day = Pattern.compile("sync_points \\{\"points\":(\\d+)}\n(?:(?!.*sync_points).*\n)*?.*Claimed (\\d+) Challenge Points.*\n"
                + ".*PERFECT DAY!.*\n(?:(?!.*sync_points).*\n)*.*sync_points \\{\"points\":(\\d+)}").matcher(out);
        assertTrue(day.find(), out);
        assertEquals(Integer.parseInt(day.group(1)) + Integer.parseInt(day.group(2)) + 2000, Integer.parseInt(day.group(3)), out);
        // The title picker: AUTO shows the best title (rank 1 makes Champion), then a chosen one, then none.
        assertTrue(out.contains("nameplate: §b[👑 Champion] " + p), out);
        String titles = HostScript.after(out, "cmd " + p + " /ch titles");
        // The first line is the command echo. The next must be the title-screen payload with AUTO
        // preferred and cc_clean among the unlocked titles.
        assertTrue(titles.matches("(?s)[^\n]*\n[^\n]*open_title_screen \\{\"currentPreferred\":\"AUTO\",\"unlockedTitles\":\\[[^]]*\"cc_clean\".*") && titles.contains("button: Without a Scratch\n"), out);
        // Choosing Without a Scratch puts that title on the nameplate. Choosing None afterwards
        // leaves only the bare name.
        assertTrue(titles.matches("(?s).*Title updated!\n\\[world] nameplate: \\[Without a Scratch] " + p + "\n.*"
                + "Title updated!\n\\[world] nameplate: " + p + "\n.*"), out);
    }
}
