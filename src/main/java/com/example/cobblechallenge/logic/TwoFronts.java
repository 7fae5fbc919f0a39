/*
 * Runs Two Fronts, a mode that splits the player's party into two fronts of course.size() slots
 * each and fights the course's waves one by one against a nearby Challenger. Each player's
 * FrontsRun is kept in the static runs map, keyed by player UUID. play creates or resumes a run
 * and starts the wave's battle. finish applies the outcome, heals the returning front when the
 * course allows it, and drops finished runs. leave and disconnect discard runs. menu shows the
 * state through the journal payload, or as plain text when that send returns false.
 */
package com.example.cobblechallenge.logic;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.cobblechallenge.network.JournalPayload;
import com.example.cobblechallenge.util.ChallengeNpcRules;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.gitlab.srcmc.rctapi.api.RCTApi;
import com.gitlab.srcmc.rctapi.api.ai.RCTBattleAI;
import com.gitlab.srcmc.rctapi.api.battle.BattleManager;
import com.gitlab.srcmc.rctapi.api.battle.BattleRules;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerBag;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerNPC;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerPlayer;
import com.gitlab.srcmc.rctapi.api.util.Text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.StringJoiner;
import java.util.UUID;

import net.minecraft.class_1309;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class TwoFronts {
    // In-memory only; a run ends when its player disconnects.
    private static final Map<UUID, FrontsRun> runs = new HashMap<>();

    private TwoFronts() {}

    /**
     * Drops the run without messaging the player. A wave still in progress then finds no run in
     * finish and its result is ignored.
     */
    public static void disconnect(UUID id) {
        runs.remove(id);
    }

    /**
     * Passing "start" never matches the "start:" prefix checked below, so the course's default
     * opponent level is shown.
     */
    static void menu(class_3222 player, String selectedCourse, boolean cycle, String message) {
        menu(player, selectedCourse, cycle, message, "start");
    }

    static void menu(class_3222 player, String selectedCourse, boolean cycle, String message, String selectedLevel) {
        FrontsRun run = runs.get(player.method_5667());
        NavigableMap<String, FrontsCourse> courses = DatapackTeams.courses();
        // The unavailable message appears only when no run exists, so a run in progress stays
        // viewable after the mode is disabled or its courses disappear.
        if ((!CobbleChallengeConfig.enableTwoFronts || courses.isEmpty()) && run == null) {
            FeatureService.send(player, "fronts", "Two Fronts is unavailable. Check enableTwoFronts and loaded courses.", "", "");
            return;
        }
        // An active run always shows its own course. Otherwise the requested id is used, and an
        // unknown id falls back to the first course in key order.
        FrontsCourse course = run != null ? run.course : courses.get(selectedCourse);
        if (course == null) course = courses.firstEntry().getValue();
        else if (cycle && run == null) {
            // Cycling moves to the next id in sorted order and wraps around. For example, with
            // courses "a", "b" and "c" and "c" selected, higherEntry returns null and "a" is
            // shown.
            Map.Entry<String, FrontsCourse> next = courses.higherEntry(course.id());
            course = (next != null ? next : courses.firstEntry()).getValue();
        }
        int per = course.size();
        // Waves with side 0 belong to Team A; every other wave is counted for Team B.
        long foes = course.waves().stream().filter(w -> w.side() == 0).count();
        // "choose" appears when several courses exist and "start" when only one does. "busy"
        // appears while a wave is being fought; otherwise the run's position is used, which play
        // later requires back as its confirmation.
        String state = run == null ? courses.size() > 1 ? "choose" : "start" : run.fighting() ? "busy" : run.position();
        int currentLevel = run == null ? course.level() : run.level;
        int selectedOpponentLevel = currentLevel;
        // A requested start level applies only to the course it was chosen for, so cycling to
        // another course drops it.
        if (run == null
                && course.id().equals(selectedCourse)
                && selectedLevel.startsWith("start:")) {
            try {
                selectedOpponentLevel = FrontsRun.startLevel(selectedLevel, currentLevel);
            } catch (IllegalArgumentException ignored) {
                // Keep the course default when a stale or malformed level request is opened.
            }
        }
        // A successful journal send ends the method, and the text fallback below is built only
        // when it fails.
        if (JournalPayload.send(player, "fronts", new JournalPayload.Fronts(
                course.id(), per, currentLevel, selectedOpponentLevel,
                (int) foes, course.waves().size() - (int) foes, course.heal(), state,
                run == null ? 0 : run.cleared(),
                run == null ? "" : label(run.wave()), message,
                run == null ? List.of() : run.roster()))) {
            return;
        }
        // Slot ranges follow from the front size. For example, with size 3, Team A covers slots
        // 1–3 and Team B covers slots 4–6.
        String body = (message.isEmpty() ? "" : message + "\n\n") + "Course: " + course.id()
                + "  •  Opponent Lv " + currentLevel
                + "\nTeam A: slots 1–" + per + " (" + foes + " waves)    |    Team B: slots " + (per + 1)
                + "–" + (per * 2) + " (" + (course.waves().size() - foes) + " waves)"
                + "\nYour Pokémon keep their levels. No bag items or Challenger payouts."
                + "\nBetween waves: " + (course.heal() ? "automatic healing for the returning team." : "no automatic healing.")
                + "\nStand within 8 blocks of a regular Challenger. Disconnecting ends the run.";
        if (run != null) body += "\n\nCleared " + run.cleared() + "/" + course.waves().size() + ". "
                + (run.fighting() ? "Battle in progress." : "Next: " + label(run.wave()) + ".");
        else {
            // Before a run exists, this previews which species sit in each front's slots, showing
            // "[empty]" for vacant ones.
            PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
            for (int side = 0; side < 2; side++) {
                StringJoiner names = new StringJoiner(" / ");
                for (int i = 0; i < per; i++) {
                    Pokemon p = party.get(side * per + i);
                    names.add(p == null ? "[empty]" : p.getSpecies().getName());
                }
                body += "\n" + (side == 0 ? "A: " : "B: ") + names;
            }
        }
        FeatureService.send(player, "fronts", body, course.id(), state);
    }

    /**
     * For example, a side-1 wave with ordinal 2 becomes "Front B · wave 2".
     */
    private static String label(FrontsCourse.Wave wave) {
        return "Front " + (wave.side() == 0 ? "A" : "B") + " · wave " + wave.ordinal();
    }

    /**
     * FrontsRun.abandon decides whether the confirmation matches. A missing run and a rejected
     * confirmation both give the same error.
     */
    static void leave(class_3222 player, String confirmation) {
        FrontsRun run = runs.get(player.method_5667());
        if (run == null || !run.abandon(confirmation)) throw new IllegalArgumentException("No matching paused run. Flee the battle to concede during a wave.");
        runs.remove(player.method_5667());
        // Reopens the menu on the abandoned course, now with no run, so the normal start view
        // appears.
        menu(player, run.course.id(), false, "Run abandoned.");
    }

    /**
     * Starts the next wave, either for a new run (confirmation is a start-level request) or for a
     * paused run (confirmation must equal its current position).
     */
    static void play(class_3222 player, String courseId, String confirmation) {
        UUID id = player.method_5667();
        if (!CobbleChallengeConfig.enableTwoFronts) throw new IllegalArgumentException("This mode is disabled.");
        if (!player.method_5805() || player.method_7325() || BattleHandler.hasActiveChallenge(player) || SpireHandler.hasActiveRun(id)) throw new IllegalArgumentException("Finish your current battle or Spire run first.");
        FrontsRun run = runs.get(id);
        boolean fresh = run == null;
        FrontsCourse course = fresh ? DatapackTeams.courses().get(courseId) : run.course;
        // A new run needs a loaded course with this id. A resumed run must still use this course
        // id, must be paused at the confirmed position, and must have no wave being fought.
        if (course == null || !course.id().equals(courseId) || (!fresh && (!confirmation.equals(run.position()) || run.fighting())))
            throw new IllegalArgumentException("This course or wave has changed. Reopen Two Fronts.");
        // Validates the requested start level before anything else happens.
        if (fresh) FrontsRun.startLevel(confirmation, course.level());
        // Picks the nearest entity that passes the filter, meaning one that is alive, within
        // range, and has a non-negative fixed level from ChallengeNpcRules.
        class_1309 npc = player.method_51469().method_8390(class_1309.class,
                player.method_5829().method_1014(8), e -> e.method_5805() && ChallengeNpcRules.fixedLevel(e) >= 0 && player.method_5858(e) <= 64)
                .stream().min(Comparator.comparingDouble(player::method_5858)).orElseThrow(()
                        -> new IllegalArgumentException("Stand within 8 blocks of a regular Challenger."));
        // Draft selection is released only after the course and Challenger checks have passed.
        if (!DraftHandler.releaseSelectionForOtherMode(player))
            throw new IllegalArgumentException("Finish Draft recovery first.");
        var party = Cobblemon.INSTANCE.getStorage().getParty(player);
        Map<UUID, Pokemon> team = new HashMap<>();
        List<UUID> slots = new ArrayList<>();
        // Every occupied slot of all six is indexed by UUID for lookup. Only the first size × 2
        // positions are recorded as the run's layout, with null for empty slots. For example, size
        // 2 records slots 0–3.
        for (int i = 0; i < 6; i++) {
            Pokemon p = party.get(i);
            if (p != null) team.put(p.getUuid(), p);
            if (i < course.size() * 2) slots.add(p == null ? null : p.getUuid());
        }
        // The slot layout is registered only when a run is created; resumed runs keep their
        // original UUIDs.
        if (fresh) run = new FrontsRun(course, slots, confirmation);
        // The registered UUIDs are checked against the whole current party, not against particular
        // slot positions.
        if (!run.intact(team.keySet())) throw new IllegalArgumentException("A registered Pokémon is missing. Return it to your party or abandon this run.");
        // Turns the active front's registered UUIDs into the current party objects, so HP and
        // status carry over between waves.
        Pokemon[] battleTeam = run.activeTeam().stream().map(team::get).toArray(Pokemon[]::new);
        if (Arrays.stream(battleTeam).allMatch(Pokemon::isFainted)) throw new IllegalArgumentException("No Pokémon on this front can battle.");
        FrontsCourse.Wave wave = run.wave();
        // The foe team is built from the wave's opponent at the run's level, not at the player's
        // levels.
        Pokemon[] foeTeam = DatapackTeams.create(wave.opponent(), run.level, false).members();
        TrainerNPC npcTrainer = new TrainerNPC(Text.literal(label(wave)), foeTeam, new TrainerNPC.GimmicksMap(), new TrainerBag(), new RCTBattleAI(), npc);
        // Overriding getTeam makes the battle use only the active front's Pokémon.
        TrainerPlayer playerTrainer = new TrainerPlayer(player) { public Pokemon[] getTeam() { return battleTeam; } };
        BattleManager manager = RCTApi.getInstance("cobble_challenge").getBattleManager();
        // The token returned by begin identifies this attempt. Any failure below cancels tracking,
        // hands the token back through retry, and removes the run only if it was created here and
        // is still the mapped value.
        var token = run.begin();
        BattleHandler.ChallengeInfo tracked = null;
        try {
            tracked = BattleHandler.trackFront(player, run.level, token);
            runs.put(id, run);
            if (!manager.startSingle(playerTrainer, npcTrainer, new BattleRules.Builder().withMaxItemUses(0).build()))
                throw new IllegalArgumentException("Battle could not start. Check your team and try again.");
        } catch (RuntimeException error) {
            if (tracked != null) BattleHandler.cancelFrontStart(id, tracked);
            run.retry(token);
            if (fresh) runs.remove(id, run);
            throw error;
        }
        FeatureService.send(player, "battle_started", "", "", "");
        // The chat line pairs the wave label with the opponent's datapack id.
        player.method_7353(class_2561.method_43470(label(wave) + " — " + wave.opponent().id()), false);
    }

    /**
     * Only the attempt whose token matches is applied by run.finish; stale or duplicate results
     * return without a message.
     */
    static void finish(class_3222 player, UUID attempt, boolean victory) {
        FrontsRun run = runs.get(player.method_5667());
        if (run == null || run.done()) return;
        // The wave and team are read before finish advances the run, because run.wave() afterwards
        // points at the next wave.
        var wave = run.wave();
        var team = run.activeTeam();
        if (!run.finish(attempt, victory)) return;
        if (run.done()) runs.remove(player.method_5667());
        else if (run.course.heal() && run.course.waves().subList(run.cleared(), run.course.waves().size()).stream().anyMatch(w -> w.side() == wave.side())) {
            var party = Cobblemon.INSTANCE.getStorage().getParty(player);
            for (int i = 0; i < 6; i++) { Pokemon p = party.get(i); if (p != null && team.contains(p.getUuid())) p.heal(); }
        }
        // A loss reports the cleared count, a completed course reports both teams done, and
        // otherwise the next wave is named.
        player.method_7353(class_2561.method_43470(!victory ? "Two Fronts ended: " + run.cleared() + " waves cleared."
                : run.done() ? "Two Fronts complete! Both teams cleared " + run.cleared() + " waves."
                : label(wave) + " cleared! Next: " + label(run.wave()) + ". Open Two Fronts or /challenger fronts."), false);
    }
}
