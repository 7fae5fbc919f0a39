// Stand-in for Minecraft's Resource (host, not rebuilt).
package net.minecraft;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** One resource file of a pack. */
public class class_3298 {
    private final Path file;

    class_3298(Path file) {
        this.file = file;
    }

    /** Opens the file as UTF-8 text. */
    public BufferedReader method_43039() throws IOException {
        return Files.newBufferedReader(file, StandardCharsets.UTF_8);
    }
}
