// Stand-in for Cobblemon's ClientStorageManager (host, not rebuilt).
package com.cobblemon.mod.common.client.storage;

import com.cobblemon.mod.common.Cobblemon;

import net.minecraft.class_310;

/** The stores the current client knows: its player's party. */
public final class ClientStorageManager {
    /** The acting client's party, or null without a client player. */
    public ClientParty getParty() {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null) return null;
        // Makes a new wrapper per call, unlike Cobblemon's single party.
        return new ClientParty(Cobblemon.INSTANCE.getStorage().getParty(client.field_1724.method_5667()));
    }
}
