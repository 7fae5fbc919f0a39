// Stand-in for Cobblemon's ClientParty (host, not rebuilt).
package com.cobblemon.mod.common.client.storage;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;

/** The client's view of its player's party; in one process it reads the server party's Pokémon. */
public final class ClientParty {
    /**
     * Shares the server party instead of Cobblemon's packet-synced copy.
     */
    private final PlayerPartyStore party;

    public ClientParty(PlayerPartyStore party) { this.party = party; }

    public List<Pokemon> getSlots() { return party.getSlots(); }

    public Pokemon get(int slot) { return party.get(slot); }
}
