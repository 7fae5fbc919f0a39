// Stand-in for Cobblemon's CobblemonEvents (host, not rebuilt).
package com.cobblemon.mod.common.api.events;

import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent;
import com.cobblemon.mod.common.api.events.battles.BattleStartedPostEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.pokemon.EvolutionCompleteEvent;
import com.cobblemon.mod.common.api.reactive.EventObservable;

/** The Cobblemon events the mod listens to. */
public final class CobblemonEvents {
    /**
     * Only four events exist here, while Cobblemon's CobblemonEvents offers many more.
     */
    public static final EventObservable<BattleStartedPostEvent> BATTLE_STARTED_POST = new EventObservable<>();
    public static final EventObservable<BattleVictoryEvent> BATTLE_VICTORY = new EventObservable<>();
    public static final EventObservable<BattleFaintedEvent> BATTLE_FAINTED = new EventObservable<>();
    public static final EventObservable<EvolutionCompleteEvent> EVOLUTION_COMPLETE = new EventObservable<>();

    private CobblemonEvents() {}
}
