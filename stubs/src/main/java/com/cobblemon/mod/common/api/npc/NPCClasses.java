// Stand-in for Cobblemon's NPCClasses (host, not rebuilt).
package com.cobblemon.mod.common.api.npc;

import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.class_2960;

/** The NPC classes: one per {@code data/<namespace>/npcs/<path>.json} on the class path, read once. */
public final class NPCClasses {
    private static final Pattern FILE = Pattern.compile("data/([^/]+)/npcs/(.+)\\.json");
    private static Map<class_2960, NPCClass> classes;

    private NPCClasses() {}

    public static synchronized NPCClass getByIdentifier(class_2960 id) {
        if (classes == null) classes = scan();
        return classes.get(id);
    }

    private static Map<class_2960, NPCClass> scan() {
        Map<class_2960, NPCClass> found = new HashMap<>();
        try {
            for (URL root : Collections.list(NPCClasses.class.getClassLoader().getResources("data"))) {
                if (root.getProtocol().equals("jar")) {
                    try (var jar = ((JarURLConnection) root.openConnection()).getJarFile()) {
                        jar.stream().forEach(e -> add(found, e.getName()));
                    }
                } else if (root.getProtocol().equals("file")) {
                    Path dir = Path.of(root.toURI());
                    try (Stream<Path> files = Files.walk(dir)) {
                        files.forEach(f -> add(found, "data/" + dir.relativize(f).toString().replace('\\', '/')));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot list NPC classes", e);
        }
        return found;
    }

    private static void add(Map<class_2960, NPCClass> found, String path) {
        Matcher m = FILE.matcher(path);
        class_2960 id = m.matches() ? class_2960.method_12829(m.group(1) + ":" + m.group(2)) : null;
        if (id != null) found.put(id, new NPCClass(id));
    }
}
