// Stand-in for rctapi's TrainerPlayer (host, not rebuilt).
package com.gitlab.srcmc.rctapi.api.trainer;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_3222;

/** A player trainer; by default its team is its party. */
public class TrainerPlayer implements Trainer {
    private final class_3222 player;

    public TrainerPlayer(class_3222 player) { this.player = player; }

    /** The player, as currently online when it has rejoined since registration. */
    public class_3222 getPlayer() {
        var server = player.method_5682();
        class_3222 current = server == null ? null : server.method_3760().method_14602(player.method_5667());
        return current != null ? current : player;
    }

    @Override public Pokemon[] getTeam() {
        List<Pokemon> party = new ArrayList<>();
        Cobblemon.INSTANCE.getStorage().getParty(getPlayer()).forEach(party::add);
        return party.toArray(Pokemon[]::new);
    }
}
