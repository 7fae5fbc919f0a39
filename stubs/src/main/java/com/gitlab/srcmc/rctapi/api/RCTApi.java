// Stand-in for rctapi's RCTApi (host, not rebuilt).
package com.gitlab.srcmc.rctapi.api;

import com.gitlab.srcmc.rctapi.api.battle.BattleManager;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerRegistry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** One API instance (trainer registry and battle manager) per mod id. */
public final class RCTApi {
    private static final Map<String, RCTApi> INSTANCES = new ConcurrentHashMap<>();
    private final TrainerRegistry trainerRegistry = new TrainerRegistry();
    private final BattleManager battleManager = new BattleManager();

    private RCTApi() {}

    public static RCTApi getInstance(String id) { return INSTANCES.computeIfAbsent(id, k -> new RCTApi()); }

    public TrainerRegistry getTrainerRegistry() { return trainerRegistry; }

    public BattleManager getBattleManager() { return battleManager; }
}
