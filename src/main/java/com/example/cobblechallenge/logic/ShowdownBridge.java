/*
 * Adapts generated trainer teams to the optional Mega Showdown integration, checking both the
 * config flag and the loaded-mod list on every call.
 */
package com.example.cobblechallenge.logic;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.gitlab.srcmc.rctapi.api.models.Gimmicks;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerBag;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerNPC;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Battle gimmicks from the Mega Showdown mod. Without it, or with enableMegaShowdown off, teams
 * get no gimmicks and no extra properties.
 */
public final class ShowdownBridge {
    private ShowdownBridge() {}

    private static boolean active() {
        return CobbleChallengeConfig.enableMegaShowdown && FabricLoader.getInstance().isModLoaded("mega_showdown");
    }

    /**
     * When active every member may terastallise to its primary type, and from level 50 the last
     * member (the ace) may also dynamax. The bag is left as it is.
     */
    public static TrainerNPC.GimmicksMap createGimmicks(Pokemon[] team, int level, TrainerBag bag) {
        TrainerNPC.GimmicksMap gimmicks = new TrainerNPC.GimmicksMap();
        if (!active()) return gimmicks;
        for (int i = 0; i < team.length; i++)
            gimmicks.to(team[i], new Gimmicks(team[i].getPrimaryType().getName(), level >= 50 && i == team.length - 1, false));
        return gimmicks;
    }

    /** Properties appended to generated members: a Dynamax level of one per ten levels (at most 10) when active, else "". */
    public static String getShowdownProperties(int level) {
        // Example: level 47 gives dmax_level=4, level 120 is capped at 10, and a negative level is
        // clamped to 0.
        return active() ? "dmax_level=" + Math.max(0, Math.min(10, level / 10)) : "";
    }
}
