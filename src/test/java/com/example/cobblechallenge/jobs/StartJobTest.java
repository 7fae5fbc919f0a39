/*
 * Starts the host as a separate JVM on a run directory with a data pack of two teams, a course, a
 * trainer and its NPC, then checks the load messages and the synced lists. A third, invalid team
 * file is added only after the first part of the script has run. A second reload is then expected
 * to fail while the previous catalog is retained and the failure is reported by /ch reload. It
 * also checks that the generated config file carries comment entries.
 */
package com.example.cobblechallenge.jobs;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 1: start, config with comments, data pack teams, courses and trainers, a bad team file refused. */
class StartJobTest {
    @Test
    void startLoadsConfigAndDataPacksAndKeepsTheCatalogOnABadReload(@TempDir Path run) throws Exception {
        String p = "data/p/challenger/";
        // Team a fixes its levels to [50] and team b gives none; both hold one member and count as
        // the 2 loaded teams.
        HostScript.datapack(run, "p", p + "teams/a.json", "{\"version\":1,\"levels\":[50],\"members\":[{\"species\":\"pikachu\"}]}");
        HostScript.datapack(run, "p", p + "teams/b.json", "{\"version\":1,\"members\":[{\"species\":\"bulbasaur\"}]}");
        // The course duo draws its waves from p:a and p:b, which is why it appears as p:duo on the
        // briefing screen.
        HostScript.datapack(run, "p", p + "fronts/duo.json", "{\"version\":1,\"level\":30,\"team_size\":1,\"waves_a\":[\"p:a\"],\"waves_b\":[\"p:b\"]}");
        HostScript.datapack(run, "p", p + "trainers/ace.json", "{\"version\":1,\"level\":40}");
        HostScript.datapack(run, "p", "data/p/npcs/ace.json", "{}");
        // The bad file must arrive after the first load, so this run is fed in two parts.
        Process host = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), "-Dhost.runDir=" + run, "host.HostExample").redirectErrorStream(true).start();
        var in = new PrintWriter(host.getOutputStream(), true);
        var read = new BufferedReader(new InputStreamReader(host.getInputStream()));
        in.println("join Ash\nop Ash\ncmd Ash /ch fronts\nscreen\ncmd Ash /ch reload\ntick");
        StringBuilder out = new StringBuilder();
        // Reading stops at the "> tick" echo, so the first load's output is complete before the
        // bad file is written.
        for (String line = ""; line != null && !line.equals("> tick"); ) out.append(line = read.readLine()).append('\n');
        // Team c has no members and an extra "color" field, so it is refused as an invalid
        // resource.
        HostScript.datapack(run, "p", p + "teams/c.json", "{\"version\":1,\"members\":[],\"color\":1}");
        in.println("reload\ncmd Ash /ch reload\nstop");
        // Closing the host's input ends the script, after which the remaining output is read until
        // the process closes its stream.
        in.close();
        out.append(read.lines().collect(Collectors.joining("\n")));
        String all = out.toString(), bad = HostScript.after(all, "reload");
        assertTrue(all.contains("Initializing Cobblemon Challenge Mod") && all.contains("Loaded 2 Challenger datapack teams"), all);
        // Only the trainer ace, at its level 40, is sent in the trainer list.
        assertTrue(all.contains("payload: cobble_challenge:trainer_list {\"trainers\":{\"p:ace\":40}}"), all);
        assertTrue(all.contains("\\\"course\\\":\\\"p:duo\\\"") && all.contains("[Ash] screen FrontsBriefingScreen"), all);
        assertFalse(all.matches("(?s).*cobble_challenge\\.[a-z_]+\\..*"), all);
        assertTrue(HostScript.after(all, "cmd Ash /ch reload").contains("Datapack teams: 2."), all);
        // The failed reload keeps the 2 teams from the earlier load instead of emptying the
        // catalog.
        assertTrue(bad.contains("retaining previous complete catalog (2 teams)"), bad);
        assertTrue(HostScript.after(bad, "cmd Ash /ch reload").contains("Datapack teams: 2; last load failed: Invalid team resource p:challenger/teams/c.json"), bad);
        String config = Files.readString(run.resolve("config/cobble_challenge.json"));
        assertTrue(config.contains("\"_comment_enableSpire\": \"Enable Infinite Spire ascents. Default: true.\""), config);
    }
}
