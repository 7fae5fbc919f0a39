// Stand-in for Cobblemon's BattleRegistry (host, not rebuilt).
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;

/** The running battles, by id. */
public final class BattleRegistry {
    /**
     * Filled by startBattle with ready-made battles here; Cobblemon's startBattle builds one from
     * a format and two sides.
     */
    private static final Map<UUID, PokemonBattle> battles = new ConcurrentHashMap<>();

    private BattleRegistry() {}

    /** Host side: adds a started battle. */
    public static void startBattle(PokemonBattle battle) { battles.put(battle.getBattleId(), battle); }

    /** Host side: drops an ended battle. */
    public static void closeBattle(PokemonBattle battle) { battles.remove(battle.getBattleId(), battle); }

    public static PokemonBattle getBattleByParticipatingPlayer(class_3222 player) {
        return getBattleByParticipatingPlayerId(player.method_5667());
    }

    public static PokemonBattle getBattleByParticipatingPlayerId(UUID player) {
        return battles.values().stream().filter(b -> b.getPlayerUUIDs().contains(player)).findFirst().orElse(null);
    }
}
