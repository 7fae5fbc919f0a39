/*
 * Runs one host script in which a player first has no permission for /ch admin, is made an
 * operator, and then uses the admin screen. In that screen the player previews and applies a
 * change to pointsBaseReward, then adds an emerald shop item through the shop editor. After /ch
 * reload, a second preview must start from the applied value. Output is checked by slicing it at
 * command echoes with HostScript.after, and the saved JSON config is read back from the run
 * directory at the end.
 */
package com.example.cobblechallenge.jobs;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 11: the admin screen previews and applies a setting and a shop item into the saved config; /ch reload keeps them. */
class AdminJobTest {
    @Test
    void anOperatorPreviewsAndAppliesASettingAndAShopItem(@TempDir Path run) throws Exception {
        // The order of presses matters: each Apply follows a Preview except the second Apply,
        // which deliberately has no pending preview.
        String out = HostScript.run(run, "join Ash 0 64 0", "cmd Ash /ch admin", "op Ash", "cmd Ash /ch admin", "screen",
                "type 0 pointsBaseReward", "type 1 20", "press Preview", "tick", "press Apply", "tick", "sleep 300", "press Apply", "tick",
                "press Shop editor", "type 1 minecraft:emerald", "type 2 Emerald", "type 3 7", "type 4 2", "sleep 300", "press Preview", "tick",
                "sleep 300", "press Apply", "tick", "screen", "cmd Ash /ch reload", "sleep 300", "cmd Ash /ch admin", "tick",
                "type 0 pointsBaseReward", "type 1 25", "sleep 300", "press Preview", "tick", "stop");
        // after finds the first "/ch admin", which is sent before "op Ash", so it must be rejected
        // as an unknown command.
        assertTrue(HostScript.after(out, "cmd Ash /ch admin").startsWith("> cmd Ash /ch admin\n[Ash] chat: Unknown or incomplete command"), out);
        assertTrue(HostScript.after(out, "screen").contains("[Ash] screen FeatureScreen \"CHALLENGER / ADMIN\""), out);
        assertTrue(HostScript.after(out, "press Preview").contains("PREVIEW (not saved):\\npointsBaseReward: 15 -\\u003e 20"), out);
        // applied starts at the first Apply echo; dropping its first two characters below makes
        // after skip that echo and land on the second Apply.
        String applied = HostScript.after(out, "press Apply");
        assertTrue(applied.contains("SAVED: pointsBaseReward: 15 -\\u003e 20"), out);
        // A second apply has no preview left to apply.
        assertTrue(HostScript.after(applied.substring(2), "press Apply").contains("ERROR: Preview missing or expired"), out);
        assertTrue(out.contains("text: SAVED: Add shop item minecraft:emerald \"Emerald\", 2 for 7 CP, category misc"), out);
        // The preview after reload shows 20 as the current value, so the applied setting survived
        // the reload.
        assertTrue(HostScript.after(out, "cmd Ash /ch reload").contains("Config reloaded and shop resynced")
                && HostScript.after(out, "type 1 25").contains("pointsBaseReward: 20 -\\u003e 25"), out);
        assertFalse(out.matches("(?s).*cobble_challenge\\.[a-z_]+\\..*"), out);
        String config = Files.readString(run.resolve("config/cobble_challenge.json"));
        assertTrue(config.contains("\"pointsBaseReward\": 20,"), config);
        // The regex allows any whitespace between fields but needs id, name, price 7 and quantity
        // 2 to appear in that order in the written file.
        assertTrue(config.matches("(?s).*\"id\": \"minecraft:emerald\",\\s*\"name\": \"Emerald\",.*\"price\": 7,\\s*\"quantity\": 2.*"), config);
    }
}
