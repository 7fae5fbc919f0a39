/*
 * Holds the client's choice between the relay and sky Spire screens. The choice is read lazily
 * from a small JSON file in the config directory and cached in a static field. select updates the
 * cache and rewrites the file.
 */
package com.example.cobblechallenge.client.gui;

import com.example.cobblechallenge.CobbleChallengeMod;
import com.example.cobblechallenge.util.AtomicFileHelper;
import com.google.gson.Gson;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/** Client-only presentation preference; it cannot change challenge state. */
final class SpireThemeChoice {
    /**
     * Null until relay() or select first sets it. After that, relay() never touches the disk.
     */
    private static Boolean relay;
    private static final Gson JSON = new Gson();

    private static Path path() {
        return FabricLoader.getInstance().getConfigDir()
                .resolve("cobble_challenge/clientside/spire-theme.json");
    }

    static boolean relay() {
        if (relay == null) {
            relay = readRelay(path());
        }
        return relay;
    }

    /**
     * A file that is missing, not a regular file, or larger than 64 bytes means relay. Only a JSON
     * string exactly equal to "sky" returns false. Any exception is logged and falls back to
     * relay.
     */
    static boolean readRelay(Path file) {
        try {
            if (!Files.isRegularFile(file) || Files.size(file) > 64L) return true;
            return !"sky".equals(JSON.fromJson(Files.readString(file), String.class));
        } catch (Exception e) {
            CobbleChallengeMod.LOGGER
                    .warn("Could not read local Spire theme; using Trainer Relay", e);
            return true;
        }
    }

    static void select(boolean useRelay) {
        relay = useRelay;
        AtomicFileHelper.writeJson(path().toFile(), JSON,
                useRelay ? "relay" : "sky", "client Spire theme");
    }

    private SpireThemeChoice() {}
}
