// Stand-in for Minecraft's RecipeManager (host, not rebuilt).
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

/** The recipes of the loaded data packs ({@code data/<namespace>/recipe/*.json}). */
public class class_1863 {
    private Map<class_2960, class_8786<JsonObject>> recipes = Map.of();

    public Optional<class_8786<?>> method_8130(class_2960 id) { return Optional.ofNullable(recipes.get(id)); }

    /** Host side: reads every recipe file; an unreadable one is logged and skipped, as the game does. */
    public void reload(class_3300 resources) {
        Map<class_2960, class_8786<JsonObject>> loaded = new TreeMap<>();
        resources.method_14488("recipe", id -> id.method_12832().endsWith(".json")).forEach((file, resource) -> {
            String path = file.method_12832();
            class_2960 id = class_2960.method_60655(file.method_12836(), path.substring("recipe/".length(), path.length() - 5));
            try (Reader reader = resource.method_43039()) {
                // The raw JSON is stored as the recipe's value; Minecraft decodes each file into a
                // recipe object.
                loaded.put(id, new class_8786<>(id, JsonParser.parseReader(reader).getAsJsonObject()));
            } catch (IOException | RuntimeException e) {
                System.out.println("[log] Parsing error loading recipe " + id + ": " + e.getMessage());
            }
        });
        recipes = loaded;
    }
}
