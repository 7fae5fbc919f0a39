// Stand-in for rctapi's BattleManager (host, not rebuilt).
package com.gitlab.srcmc.rctapi.api.battle;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleStartedPostEvent;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctapi.api.trainer.Trainer;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;

/**
 * Starts battles between trainers: builds a PokemonBattle of their teams, registers it and posts
 * BATTLE_STARTED_POST. A battle cannot start when a side has no Pokémon able to fight or a player
 * is already in a battle.
 */
public final class BattleManager {
    private static final Map<UUID, BattleManager> OWNERS = new ConcurrentHashMap<>();
    private final Map<UUID, BattleState> states = new ConcurrentHashMap<>();

    public boolean startSingle(Trainer player, Trainer npc) { return startSingle(player, npc, getDefaultRules()); }

    public boolean startSingle(Trainer player, Trainer npc, BattleRules rules) {
        return startBattle(List.of(player), List.of(npc), BattleFormat.GEN_9_SINGLES, rules) != null;
    }

    public boolean startDouble(Trainer player, Trainer npc) {
        return startBattle(List.of(player), List.of(npc), BattleFormat.GEN_9_DOUBLES, getDefaultRules()) != null;
    }

    /** The new battle's id, or null when it cannot start. */
    public UUID startBattle(List<? extends Trainer> side1, List<? extends Trainer> side2, BattleFormat format, BattleRules rules) {
        List<BattleActor> actors1 = actors(side1), actors2 = actors(side2);
        if (actors1 == null || actors2 == null) return null;
        Set<UUID> players = new HashSet<>();
        for (BattleActor actor : concat(actors1, actors2))
            for (UUID id : actor.getPlayerUUIDs())
                if (!players.add(id) || BattleRegistry.getBattleByParticipatingPlayerId(id) != null) return null;
        PokemonBattle battle = new PokemonBattle(actors1, actors2);
        states.put(battle.getBattleId(), new BattleState(battle));
        OWNERS.put(battle.getBattleId(), this);
        battle.getOnEndHandlers().add(ended -> {
            states.remove(ended.getBattleId());
            OWNERS.remove(ended.getBattleId());
            return Unit.INSTANCE;
        });
        BattleRegistry.startBattle(battle);
        CobblemonEvents.BATTLE_STARTED_POST.post(new BattleStartedPostEvent(battle));
        return battle.getBattleId();
    }

    private static List<BattleActor> concat(List<BattleActor> a, List<BattleActor> b) {
        List<BattleActor> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    /** One actor per trainer; null when the side is empty or has no Pokémon able to fight. */
    private static List<BattleActor> actors(List<? extends Trainer> trainers) {
        List<BattleActor> actors = new ArrayList<>();
        boolean canFight = false;
        for (Trainer trainer : trainers) {
            List<Pokemon> team = Arrays.asList(trainer.getTeam());
            canFight |= team.stream().anyMatch(p -> p != null && !p.isFainted());
            actors.add(new BattleActor(trainer instanceof TrainerPlayer p ? p.getPlayer() : null,
                    team.stream().filter(p -> p != null).toList()));
        }
        return canFight ? actors : null;
    }

    public BattleRules getDefaultRules() { return new BattleRules.Builder().build(); }

    /** The state of a battle this manager started and that has not ended, or null. */
    public BattleState getState(UUID battleId) { return states.get(battleId); }

    /** The manager that started the battle, while it runs; else null. */
    public static BattleManager of(PokemonBattle battle) { return OWNERS.get(battle.getBattleId()); }

    /** Ends the battle (no winner) if it still runs. */
    public static void queryToEnd(PokemonBattle battle) { battle.stop(); }
}
