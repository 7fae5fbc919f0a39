// Stand-in for Cobblemon's PokemonSpecies (host, not rebuilt).
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.evolution.requirements.LevelRequirement;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;

/** The species registry, read from {@code hostdata/cobblemon/species.json} on the class path. */
public final class PokemonSpecies {
    public static final PokemonSpecies INSTANCE = new PokemonSpecies();
    private static JsonObject data;
    private Map<String, Species> byName;

    private PokemonSpecies() {}

    /** Host side: the whole host data document (species, moves, natures). */
    public static synchronized JsonObject hostData() {
        if (data == null) {
            // Reads one bundled resource once, unlike Cobblemon, which loads species from the data
            // packs.
            try (Reader reader = new InputStreamReader(PokemonSpecies.class.getResourceAsStream("/hostdata/cobblemon/species.json"), StandardCharsets.UTF_8)) {
                data = JsonParser.parseReader(reader).getAsJsonObject();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read hostdata/cobblemon/species.json", e);
            }
        }
        return data;
    }

    private synchronized Map<String, Species> byName() {
        if (byName == null) {
            Map<String, Species> map = new LinkedHashMap<>();
            for (JsonElement element : hostData().getAsJsonArray("species")) {
                JsonObject o = element.getAsJsonObject();
                var types = o.getAsJsonArray("types");
                var stats = o.getAsJsonArray("stats");
                Map<Stats, Integer> base = new LinkedHashMap<>();
                for (Stats stat : Stats.values()) base.put(stat, stats.get(stat.ordinal()).getAsInt());
                Set<String> labels = new HashSet<>();
                if (o.has("labels")) o.getAsJsonArray("labels").forEach(l -> labels.add(l.getAsString()));
                Set<Evolution> evolutions = new HashSet<>();
                // Every evolution here has a level requirement only. Cobblemon's evolutions can
                // also need items, trades, friendship and other conditions.
                if (o.has("evolutions")) for (JsonElement e : o.getAsJsonArray("evolutions")) {
                    PokemonProperties result = new PokemonProperties();
                    result.setSpecies(e.getAsJsonObject().get("result").getAsString());
                    evolutions.add(new Evolution(result, Set.of(new LevelRequirement(e.getAsJsonObject().get("level").getAsInt()))));
                }
                String name = o.get("name").getAsString();
                map.put(name.toLowerCase(Locale.ROOT), new Species(name, o.get("dex").getAsInt(),
                        new ElementalType(types.get(0).getAsString()), types.size() > 1 ? new ElementalType(types.get(1).getAsString()) : null,
                        base, labels, !o.has("implemented") || o.get("implemented").getAsBoolean(),
                        strings(o, "abilities"), strings(o, "moves"), evolutions));
            }
            byName = map;
        }
        return byName;
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        o.getAsJsonArray(key).forEach(e -> list.add(e.getAsString()));
        return list;
    }

    /** Every species, implemented or not, in data order. */
    public List<Species> getSpecies() { return List.copyOf(byName().values()); }

    public List<Species> getImplemented() { return byName().values().stream().filter(Species::getImplemented).toList(); }

    /** The species of that name (case-insensitive), or null. */
    public static Species getByName(String name) { return INSTANCE.byName().get(name.toLowerCase(Locale.ROOT)); }

    /** The species of that {@code cobblemon:<name>} id, or null. */
    public static Species getByIdentifier(class_2960 id) {
        return id.method_12836().equals("cobblemon") ? getByName(id.method_12832()) : null;
    }
}
