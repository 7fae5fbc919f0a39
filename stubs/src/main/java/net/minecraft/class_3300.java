// Stand-in for Minecraft's ResourceManager (host, not rebuilt).
package net.minecraft;

import net.fabricmc.loader.api.FabricLoader;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * The resources of one kind ({@code data} or {@code assets}): every class-path folder or jar holding it,
 * then (for data) every folder under {@code <run>/world/datapacks/}, each laid out as
 * {@code <kind>/<namespace>/<path>}. A later pack's file replaces an earlier one with the same id.
 */
public class class_3300 {
    private static final Map<Path, FileSystem> JARS = new ConcurrentHashMap<>();
    private final String kind;
    private final List<Path> packs = new ArrayList<>();

    /** Host side: scans the class path and, for data, the world's data pack folders now. */
    public class_3300(String kind) {
        this.kind = kind;
        // The class loader's roots, not java.class.path: under Maven's exec:java they differ.
        try {
            for (URL url : Collections.list(class_3300.class.getClassLoader().getResources(kind))) {
                packs.add(url.getProtocol().equals("jar") ? jarRoot(Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI()))
                        : Path.of(url.toURI()).getParent());
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list the class path's " + kind, e);
        }
        Path datapacks = FabricLoader.runDir().resolve("world/datapacks");
        if (kind.equals("data") && Files.isDirectory(datapacks)) {
            try (Stream<Path> dirs = Files.list(datapacks)) {
                dirs.filter(Files::isDirectory).sorted().forEach(packs::add);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private static Path jarRoot(Path jar) {
        return JARS.computeIfAbsent(jar.toAbsolutePath(), j -> {
            try {
                return FileSystems.newFileSystem(URI.create("jar:" + j.toUri()), Map.of());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }).getPath("/");
    }

    /** Every file under {@code <namespace>/<startingPath>/} whose id the filter accepts. */
    public Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> allowed) {
        Map<class_2960, class_3298> found = new TreeMap<>();
        for (Path pack : packs) {
            Path top = pack.resolve(kind);
            if (!Files.isDirectory(top)) continue;
            try (Stream<Path> namespaces = Files.list(top)) {
                for (Path ns : namespaces.filter(Files::isDirectory).toList()) {
                    Path start = ns.resolve(startingPath);
                    if (!Files.isDirectory(start)) continue;
                    try (Stream<Path> files = Files.walk(start)) {
                        for (Path file : files.filter(Files::isRegularFile).toList()) {
                            String rel = ns.relativize(file).toString().replace(File.separatorChar, '/');
                            class_2960 id = class_2960.method_12829(ns.getFileName().toString().replace("/", "") + ":" + rel);
                            if (id != null && allowed.test(id)) found.put(id, new class_3298(file));
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }
}
