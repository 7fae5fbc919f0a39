// Stand-in for Mojang authlib's PropertyMap (host, not rebuilt).
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Profile properties by name; a name may hold several. */
public class PropertyMap {
    private final Map<String, List<Property>> byName = new LinkedHashMap<>();

    public boolean put(String key, Property value) { return byName.computeIfAbsent(key, k -> new ArrayList<>()).add(value); }

    /** The properties with that name (empty when none). */
    public Collection<Property> get(String key) { return List.copyOf(byName.getOrDefault(key, List.of())); }
}
