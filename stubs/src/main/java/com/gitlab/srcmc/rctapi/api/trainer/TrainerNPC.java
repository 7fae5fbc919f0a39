// Stand-in for rctapi's TrainerNPC (host, not rebuilt).
package com.gitlab.srcmc.rctapi.api.trainer;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctapi.api.ai.RCTBattleAI;
import com.gitlab.srcmc.rctapi.api.models.Gimmicks;
import com.gitlab.srcmc.rctapi.api.util.Text;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1309;

/** An AI trainer with a fixed team, standing at an entity. */
public class TrainerNPC implements Trainer {
    private final Pokemon[] team;

    /** Name, gimmicks, bag, AI and entity only matter to a simulated battle, which the host does not run. */
    public TrainerNPC(Text name, Pokemon[] team, GimmicksMap gimmicks, TrainerBag bag, RCTBattleAI ai, class_1309 entity) {
        this.team = team;
    }

    @Override public Pokemon[] getTeam() { return team; }

    /** The battle gimmicks each team member may use. */
    public static class GimmicksMap {
        private final Map<Pokemon, Gimmicks> map = new HashMap<>();

        public Pokemon to(Pokemon pokemon, Gimmicks gimmicks) {
            map.put(pokemon, gimmicks);
            return pokemon;
        }
    }
}
