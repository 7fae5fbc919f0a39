// Stand-in for Cobblemon's PCStore (host, not rebuilt).
package com.cobblemon.mod.common.api.storage.pc;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A player's PC: an unbounded list of Pokémon. */
public final class PCStore {
    /**
     * One flat, unbounded list in this stub, unlike Cobblemon's PC, which is split into boxes of
     * thirty slots.
     */
    private final List<Pokemon> pokemon = new ArrayList<>();

    public synchronized Pokemon get(UUID id) {
        return pokemon.stream().filter(p -> p.getUuid().equals(id)).findFirst().orElse(null);
    }

    /** Host side: stores the Pokémon, taking it out of any other store. */
    public void add(Pokemon p) {
        Cobblemon.INSTANCE.getStorage().removeEverywhere(p);
        synchronized (this) { pokemon.add(p); }
    }

    public synchronized boolean remove(Pokemon p) { return pokemon.remove(p); }

    /** Host side: every stored Pokémon (for the world save). */
    public synchronized List<Pokemon> all() { return List.copyOf(pokemon); }
}
