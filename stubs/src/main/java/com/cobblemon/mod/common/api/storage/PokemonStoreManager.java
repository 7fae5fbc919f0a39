// Stand-in for Cobblemon's PokemonStoreManager (host, not rebuilt).
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;

/** One party and one PC per player UUID, kept for the life of the process. */
public final class PokemonStoreManager {
    private final Map<UUID, PlayerPartyStore> parties = new ConcurrentHashMap<>();
    private final Map<UUID, PCStore> pcs = new ConcurrentHashMap<>();

    public PlayerPartyStore getParty(class_3222 player) {
        PlayerPartyStore party = getParty(player.method_5667());
        party.setPlayer(player);
        return party;
    }

    /** Host side: the party of a player id (the client party reads it). */
    public PlayerPartyStore getParty(UUID player) {
        return parties.computeIfAbsent(player, id -> new PlayerPartyStore(getPC(id)));
    }

    public PCStore getPC(class_3222 player) { return getPC(player.method_5667()); }

    private PCStore getPC(UUID player) { return pcs.computeIfAbsent(player, id -> new PCStore()); }

    /** Host side: the player whose party holds the Pokémon, or null. */
    public class_3222 ownerOf(Pokemon pokemon) {
        for (PlayerPartyStore party : parties.values()) if (party.get(pokemon.getUuid()) == pokemon) return party.getPlayer();
        return null;
    }

    /** Host side: takes the Pokémon out of every party and PC (a Pokémon lives in one store). */
    public void removeEverywhere(Pokemon pokemon) {
        parties.values().forEach(p -> p.remove(pokemon));
        pcs.values().forEach(p -> p.remove(pokemon));
    }
}
