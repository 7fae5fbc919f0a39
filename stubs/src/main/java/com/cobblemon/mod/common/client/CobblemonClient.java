// Stand-in for Cobblemon's CobblemonClient (host, not rebuilt).
package com.cobblemon.mod.common.client;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.storage.ClientStorageManager;

import net.minecraft.class_310;

/** The client side of Cobblemon for the client the host is acting as. */
public final class CobblemonClient {
    public static final CobblemonClient INSTANCE = new CobblemonClient();
    private final ClientStorageManager storage = new ClientStorageManager();

    private CobblemonClient() {}

    public ClientStorageManager getStorage() { return storage; }

    /** The running battle of the acting client's player, or null. */
    public ClientBattle getBattle() {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null) return null;
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayerId(client.field_1724.method_5667());
        // Made afresh from the server registry on each call; Cobblemon's client keeps one battle
        // built from packets.
        return battle == null || battle.getEnded() ? null : new ClientBattle(battle.getBattleId());
    }
}
