// Stand-in for Cobblemon's NPCClasses (host, not rebuilt).
package com.cobblemon.mod.common.api.npc;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_3300;

/**
 * The NPC classes: one per {@code data/<namespace>/npcs/<path>.json} of the data resources (the class
 * path and the world's data packs) with its {@code names}, read once.
 */
public final class NPCClasses {
    private static Map<class_2960, NPCClass> classes;

    private NPCClasses() {}

    public static synchronized NPCClass getByIdentifier(class_2960 id) {
        if (classes == null) {
            classes = new HashMap<>();
            for (var entry : new class_3300("data").method_14488("npcs", f -> f.method_12832().endsWith(".json")).entrySet()) {
                String path = entry.getKey().method_12832();
                class_2960 npc = class_2960.method_60655(entry.getKey().method_12836(), path.substring(5, path.length() - 5));
                List<String> names = new ArrayList<>();
                try (var reader = entry.getValue().method_43039()) {
                    JsonElement list = JsonParser.parseReader(reader).getAsJsonObject().get("names");
                    if (list != null) list.getAsJsonArray().forEach(name -> { if (name.isJsonPrimitive()) names.add(name.getAsString()); });
                } catch (IOException | RuntimeException e) {
                    System.out.println("[log] Skipping NPC class " + npc + ": " + e);
                    continue;
                }
                classes.put(npc, new NPCClass(npc, List.copyOf(names)));
            }
        }
        return classes.get(id);
    }
}
