// Stand-in for Cobblemon's PlayerPartyStore (host, not rebuilt).
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_3222;

/** A player's party: six slots; iteration yields the Pokémon present, in slot order. */
public final class PlayerPartyStore implements Iterable<Pokemon> {
    private final PCStore pc;
    private final Pokemon[] slots = new Pokemon[6];
    private volatile class_3222 player;

    /**
     * Built from the player's PC in this stub; Cobblemon's PlayerPartyStore is built from the
     * player's UUID.
     */
    public PlayerPartyStore(PCStore pc) { this.pc = pc; }

    public void setPlayer(class_3222 player) { this.player = player; }

    public class_3222 getPlayer() { return player; }

    public int size() { return slots.length; }

    public synchronized Pokemon get(int slot) { return slot >= 0 && slot < 6 ? slots[slot] : null; }

    public synchronized Pokemon get(UUID id) {
        return Arrays.stream(slots).filter(p -> p != null && p.getUuid().equals(id)).findFirst().orElse(null);
    }

    /** Puts the Pokémon in the slot (taking it out of any other slot or store); a previous occupant leaves the party. */
    public void set(int slot, Pokemon pokemon) {
        if (slot < 0 || slot >= 6) throw new IndexOutOfBoundsException("Party slot " + slot);
        if (pokemon != null) Cobblemon.INSTANCE.getStorage().removeEverywhere(pokemon);
        synchronized (this) { slots[slot] = pokemon; }
    }

    /** Host side: puts the Pokémon in the first empty slot, or in the PC when the party is full. */
    public void add(Pokemon pokemon) {
        int free;
        synchronized (this) { free = Arrays.asList(slots).indexOf(null); }
        if (free >= 0) set(free, pokemon);
        else pc.add(pokemon);
    }

    public synchronized boolean remove(Pokemon pokemon) {
        for (int i = 0; i < 6; i++) if (slots[i] == pokemon) { slots[i] = null; return true; }
        return false;
    }

    public synchronized void clearParty() { Arrays.fill(slots, null); }

    /** The six slots, empty ones as null. */
    public synchronized List<Pokemon> getSlots() { return Arrays.asList(slots.clone()); }

    @Override public synchronized Iterator<Pokemon> iterator() {
        return Arrays.stream(slots).filter(Objects::nonNull).toList().iterator();
    }
}
