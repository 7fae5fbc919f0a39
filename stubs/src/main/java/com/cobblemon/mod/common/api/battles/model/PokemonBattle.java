// Stand-in for Cobblemon's PokemonBattle (host, not rebuilt).
package com.cobblemon.mod.common.api.battles.model;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import net.minecraft.class_3222;

/**
 * A battle between two sides of actors. It is not simulated: the host ends it with
 * {@link #hostFinish}, marks faints with {@link #hostFaint} and flees with {@link #stop}.
 */
public final class PokemonBattle {
    private final UUID battleId = UUID.randomUUID();
    private final List<BattleActor> side1, side2;
    private final List<Function1<PokemonBattle, Unit>> onEndHandlers = new CopyOnWriteArrayList<>();
    /**
     * Starts at 1 and changes only in hostFinish. In Cobblemon, the turn counts up as the
     * simulated battle runs.
     */
    private volatile int turn = 1;
    private volatile boolean ended;

    public PokemonBattle(List<BattleActor> side1, List<BattleActor> side2) {
        this.side1 = List.copyOf(side1);
        this.side2 = List.copyOf(side2);
    }

    public UUID getBattleId() { return battleId; }

    public int getTurn() { return turn; }

    public boolean getEnded() { return ended; }

    public List<BattleActor> getActors() { return Stream.concat(side1.stream(), side2.stream()).toList(); }

    public List<class_3222> getPlayers() { return getActors().stream().map(BattleActor::getPlayer).filter(Objects::nonNull).toList(); }

    public List<UUID> getPlayerUUIDs() { return getActors().stream().flatMap(a -> a.getPlayerUUIDs().stream()).toList(); }

    /** Run, in order, when the battle ends however it ends. */
    public List<Function1<PokemonBattle, Unit>> getOnEndHandlers() { return onEndHandlers; }

    /** Ends the battle with no winner (fleeing, or closed by the server). */
    public void stop() { end(); }

    /**
     * Host side: the player's side won (or lost) after that many turns. Posts BATTLE_VICTORY,
     * then runs the end handlers and drops the battle from the registry.
     */
    public void hostFinish(UUID player, boolean won, int turns) {
        if (ended) return;
        boolean onSide1 = side1.stream().anyMatch(a -> a.getPlayerUUIDs().contains(player));
        if (!onSide1 && side2.stream().noneMatch(a -> a.getPlayerUUIDs().contains(player)))
            throw new IllegalArgumentException("Player is not in this battle");
        List<BattleActor> mine = onSide1 ? side1 : side2, theirs = onSide1 ? side2 : side1;
        turn = Math.max(1, turns);
        ended = true;
        CobblemonEvents.BATTLE_VICTORY.post(new BattleVictoryEvent(this, won ? mine : theirs, won ? theirs : mine));
        finish();
    }

    /** Host side: a team member faints (health 0) and BATTLE_FAINTED is posted. */
    public void hostFaint(Pokemon member) {
        BattleActor actor = getActors().stream().filter(a -> a.getTeam().contains(member)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Pokémon is not in this battle"));
        member.setCurrentHealth(0);
        CobblemonEvents.BATTLE_FAINTED.post(new BattleFaintedEvent(this, new BattlePokemon(member, actor)));
    }

    private void end() {
        if (ended) return;
        ended = true;
        finish();
    }

    private void finish() {
        for (Function1<PokemonBattle, Unit> handler : new ArrayList<>(onEndHandlers)) handler.invoke(this);
        BattleRegistry.closeBattle(this);
    }
}
