/*
 * Starts host.HostExample in a child JVM, using the running JVM's java binary and classpath and
 * passing the run directory as the host.runDir property. It feeds the script lines on standard
 * input and returns everything the child printed, with error output merged in. after slices that
 * output at a command echo for assertions. datapack writes one file into the run's world/datapacks
 * tree before the host starts.
 */
package com.example.cobblechallenge.jobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/** Runs the host example in a JVM of its own on a script of host commands and returns what it printed. */
final class HostScript {
    private HostScript() {}

    /**
     * The input stream is closed after writing, so the child sees end of input. All output is read
     * before waitFor, so a full pipe cannot stall the child. The 60-second wait must succeed, and
     * the captured output is shown on failure.
     */
    static String run(Path runDir, String... lines) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dhost.runDir=" + runDir, "host.HostExample")
                .redirectErrorStream(true).start();
        try (var in = process.getOutputStream()) {
            in.write(String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), out);
        return out;
    }

    /** Writes one file of a data pack under {@code <run>/world/datapacks/<pack>/}. */
    static void datapack(Path runDir, String pack, String path, String json) throws IOException {
        // path is resolved relative to the pack folder; missing parent directories are created and
        // an existing file is replaced.
        Path file = runDir.resolve("world/datapacks").resolve(pack).resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    /** The part of the output after the echo of the first command line that starts with {@code command}. */
    static String after(String out, String command) {
        // This is a plain prefix match on the first echo, so "press SELECT" also matches "press
        // SELECT / 1". The returned text starts with the echo itself, so a nested call with the
        // same command returns the same text.
        int at = out.indexOf("> " + command);
        assertTrue(at >= 0, "no command " + command + " in:\n" + out);
        return out.substring(at);
    }
}
