// Stand-in for Cobblemon's BattleActor (host, not rebuilt).
package com.cobblemon.mod.common.api.battles.model.actor;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_3222;

/** One side's participant: a player (with its UUID) or an NPC trainer (none), and its team. */
public final class BattleActor {
    /**
     * One final class with a nullable player replaces Cobblemon's abstract BattleActor and its
     * subclasses.
     */
    private final class_3222 player;
    private final List<Pokemon> team;

    public BattleActor(class_3222 player, List<Pokemon> team) {
        this.player = player;
        this.team = List.copyOf(team);
    }

    /** The player in this actor, or null for an NPC. */
    public class_3222 getPlayer() { return player; }

    public List<UUID> getPlayerUUIDs() { return player == null ? List.of() : List.of(player.method_5667()); }

    public List<Pokemon> getTeam() { return team; }
}
