/*
 * Loads trainer teams, Two Fronts courses and custom trainer entries from datapack resources into
 * one immutable snapshot, and builds Cobblemon teams from it. reload() parses and validates
 * everything first, then publishes the result with a single volatile write. Any failure keeps the
 * previous snapshot and records a short error message. choose(), byId() and the signature helpers
 * read that snapshot. create() turns a team definition into healed Pokemon at a given level.
 */
package com.example.cobblechallenge.logic;

import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.npc.NPCClasses;
import com.cobblemon.mod.common.api.pokemon.Natures;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.example.cobblechallenge.CobbleChallengeMod;
import com.example.cobblechallenge.command.ModCommands;
import com.example.cobblechallenge.entity.ChallengeNpcEntity;
import com.example.cobblechallenge.util.ChallengeNpcRules;

import java.io.BufferedReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1297;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_7923;

public final class DatapackTeams {
    /**
     * The built party, the team's gimmicks flag and its namespaced team id.
     */
    public record Generated(Pokemon[] members, boolean gimmicks, String id) {}
    /**
     * Every reload result lives together, so readers never mix teams from one reload with courses
     * or trainers from another.
     */
    private record Snapshot(TeamCatalog catalog, Set<String> legendary, NavigableMap<String, FrontsCourse> courses, Map<String, Integer> trainers) {}
    private static Snapshot empty() { return new Snapshot(new TeamCatalog(List.of()), Set.of(), Collections.emptyNavigableMap(), Map.of()); }
    /**
     * Replaced whole by reload() or clear(), never changed in place.
     */
    private static volatile Snapshot current = empty();
    /**
     * Empty after a successful reload or clear(), otherwise the first 240 characters of the last
     * rejection message.
     */
    private static volatile String lastError = "";
    private static final String DIRECTORY = "challenger/teams";
    /**
     * Maps the stat keys used in team files to Cobblemon stats for IVs and EVs. All six entries
     * are what perfect IVs set to 31.
     */
    private static final Map<String, Stats> STATS = Map.of(
            "hp", Stats.HP, "attack", Stats.ATTACK, "defense", Stats.DEFENCE,
            "special_attack", Stats.SPECIAL_ATTACK, "special_defense", Stats.SPECIAL_DEFENCE, "speed", Stats.SPEED);
    /**
     * Ordered by tier, so a fixed level of 10 * (i + 1) maps to index i: level 30 gives
     * ranger_luna and level 100 gives champion_atlas. signatureHint() relies on the same order.
     */
    private static final List<String> NPCS = List.of(
            "scout_theo", "cadet_mira", "ranger_luna", "ace_kai", "veteran_blaze", "elite_serene",
            "master_seth", "champion_echo", "grand_atlas", "champion_atlas");
    private DatapackTeams() {}
    public static void clear() { current = empty(); lastError = ""; }
    public static NavigableMap<String, FrontsCourse> courses() { return current.courses; }
    public static int size() { return current.catalog.size(); }
    public static Map<String, Integer> trainers() { return current.trainers; }
    public static String lastError() { return lastError; }

    @SuppressWarnings("deprecation")
    public static void reload(class_3300 resources) {
        try {
            // Lists every .json resource under challenger/teams across all namespaces.
            Map<class_2960, class_3298> found = resources.method_14488(DIRECTORY, id -> id.method_12832().endsWith(".json"));
            if (found.size() > 512) throw new IllegalArgumentException("At most 512 team resources");
            var teams = new ArrayList<TeamDefinition>(); var legendary = new HashSet<String>();
            for (var entry : found.entrySet()) { var id = entry.getKey(); String path = id.method_12832();
                // The id drops the directory prefix and ".json". For example, namespace foo with
                // path challenger/teams/gym/a.json becomes foo:gym/a.
                String normalized = id.method_12836() + ":" + path.substring(DIRECTORY.length() + 1, path.length() - 5);
                try (Reader reader = entry.getValue().method_43039()) {
                    char[] data = new char[4096]; var json = new StringBuilder(); int n;
                    // Reads in 4096-character chunks and aborts as soon as the total would pass
                    // 65536.
                    while ((n = reader.read(data)) != -1) { if (json.length() + n > 65_536) throw new IllegalArgumentException("Team exceeds 64K characters"); json.append(data, 0, n); }
                    // validate() throws on unknown species, moves, abilities, natures or items.
                    // Its true result marks the team as legendary so filters can exclude it.
                    TeamDefinition team = TeamDefinition.parse(normalized, json.toString()); if (validate(team)) legendary.add(normalized); teams.add(team);
                } catch (Exception e) { throw new IllegalArgumentException("Invalid team resource " + id + ": " + e.getMessage(), e); } }
            TeamCatalog parsedCatalog = new TeamCatalog(teams);
            String frontsRoot = "challenger/fronts"; Map<class_2960, class_3298> courseFiles = resources.method_14488(frontsRoot, id -> id.method_12832().endsWith(".json"));
            if (courseFiles.size() > 64) throw new IllegalArgumentException("At most 64 Two Fronts courses");
            var parsedCourses = new TreeMap<String, FrontsCourse>();
            for (var entry : courseFiles.entrySet()) { var id = entry.getKey(); String path = id.method_12832();
                String course = id.method_12836() + ":" + path.substring(frontsRoot.length() + 1, path.length() - 5);
                // The buffer is one character larger than the 8192 limit. Filling it completely
                // means the file is too long, which gives a size check without reading the rest.
                try (Reader reader = entry.getValue().method_43039()) { char[] data = new char[8193]; int total = 0, n;
                    while (total < data.length && (n = reader.read(data, total, data.length - total)) != -1) total += n;
                    if (total == data.length) throw new IllegalArgumentException("Course exceeds 8K characters");
                    parsedCourses.put(course, FrontsCourse.parse(course, new String(data, 0, total), parsedCatalog));
                } catch (Exception ex) { throw new IllegalArgumentException("Invalid course " + course + ": " + ex.getMessage(), ex); } }
            String trainerRoot = "challenger/trainers"; Map<class_2960, class_3298> trainerFiles = resources.method_14488(trainerRoot, id -> id.method_12832().endsWith(".json"));
            if (trainerFiles.size() > TrainerRegistration.LIMIT) throw new IllegalArgumentException("At most 128 custom Challenger trainers");
            var parsedTrainers = new HashMap<String, Integer>();
            for (var entry : trainerFiles.entrySet()) { var id = entry.getKey(); String path = id.method_12832();
                String trainer = id.method_12836() + ":" + path.substring(trainerRoot.length() + 1, path.length() - 5);
                // Trainer files are read up to 2049 characters and parsed against the known NPC
                // class levels. A Cobblemon NPC class id counts as valid only if Cobblemon
                // resolves it.
                try (BufferedReader reader = entry.getValue().method_43039()) { char[] data = new char[2049]; int total = 0, n;
                    while (total < data.length && (n = reader.read(data, total, data.length - total)) != -1) total += n;
                    parsedTrainers.put(trainer, TrainerRegistration.parse(trainer, new String(data, 0, total),
                            ModCommands.NPC_CLASS_TO_LEVEL.keySet(),
                            tid -> NPCClasses.getByIdentifier(class_2960.method_60654(tid)) != null));
                } catch (Exception e) { throw new IllegalArgumentException("Invalid trainer " + trainer + ": " + e.getMessage(), e); } }
            // Publishes all three parsed parts at once, as immutable copies.
            current = new Snapshot(parsedCatalog, Set.copyOf(legendary), Collections.unmodifiableNavigableMap(parsedCourses), Map.copyOf(parsedTrainers)); lastError = "";
            CobbleChallengeMod.LOGGER.info("Loaded {} Challenger datapack teams", teams.size());
        } catch (Exception e) { String message = String.valueOf(e.getMessage()); lastError = message.substring(0, Math.min(240, message.length()));
            CobbleChallengeMod.LOGGER.error("Datapack team reload rejected; retaining previous complete catalog ({} teams)", size(), e);
        }
    }

    private static Species species(String rawId) {
        // Bare ids default to the cobblemon namespace, so "pikachu" is looked up as
        // cobblemon:pikachu.
        String normalized = rawId.contains(":") ? rawId : "cobblemon:" + rawId;
        return PokemonSpecies.getByIdentifier(class_2960.method_60654(normalized));
    }

    /**
     * Throws on the first invalid member. It returns true when any member carries a legendary,
     * mythical or ultra_beast label. Empty ability, nature and item fields are allowed and skip
     * their checks.
     */
    private static boolean validate(TeamDefinition definition) {
        boolean legendary = false;
        for (TeamDefinition.Member member : definition.members()) {
            Species species = DatapackTeams.species(member.species());
            if (species == null || !species.getImplemented()) throw new IllegalArgumentException("Unknown/unimplemented species: " + member.species());
            legendary |= species.getLabels().stream().anyMatch(Set.of("legendary", "mythical", "ultra_beast")::contains);
            for (String move : member.moves()) if (Moves.getByName(move) == null) throw new IllegalArgumentException("Unknown move: " + move);
            if (!member.ability().isEmpty() && Abilities.get(member.ability()) == null) throw new IllegalArgumentException("Unknown ability: " + member.ability());
            if (!member.nature().isEmpty() && Natures.getNature(member.nature()) == null) throw new IllegalArgumentException("Unknown nature: " + member.nature());
            // A held item must be registered and must not resolve to the air item.
            if (!member.item().isEmpty() && (!class_7923.field_41178.method_10250(class_2960.method_60654(member.item())) || class_7923.field_41178.method_10223(class_2960.method_60654(member.item())) == class_1802.field_8162))
                throw new IllegalArgumentException("Unknown/air item: " + member.item());
        }
        return legendary;
    }

    /**
     * Cobblemon NPCs with NPC data use their class id. Challenger entities map fixed tier levels
     * 10, 20, ... 100 to the NPCS ids and level 0 to the generic challenger. Master and temporary
     * challengers, other levels and all other entities get "", which means no class.
     */
    public static String npcClass(class_1297 npc) {
        if (npc instanceof NPCEntity cobblemonNpc && cobblemonNpc.getNpc() != null) return ChallengeNpcRules.classId(cobblemonNpc);
        if (npc instanceof ChallengeNpcEntity challenger) { if (challenger.isMaster() || challenger.isTemporary()) return "";
            int level = challenger.getFixedLevel(); if (level >= 10 && level <= 100 && level % 10 == 0) return "cobble_challenge:" + NPCS.get(level / 10 - 1);
            if (level == 0) return "cobble_challenge:challenger"; }
        return "";
    }
    /**
     * Needs a tier level of 10..100 that is a multiple of 10. For example, 50 gives
     * cobble_challenge:signature/veteran_blaze, and other values index outside the list.
     */
    static String signatureId(int level) { return "cobble_challenge:signature/" + NPCS.get(level / 10 - 1); }
    /**
     * Requires all of these: a tier level, an NPC whose class matches that tier, a loaded
     * signature team for it, available progression data for the player, and at least 5 badges in
     * that tier's slot. The tier checks come first, so the later index arithmetic stays in range.
     */
    static boolean hasSignature(class_3222 player, class_1297 npc, int level) { return level >= 10 && level <= 100
        && level % 10 == 0 && npcClass(npc).equals("cobble_challenge:" + NPCS.get(level / 10 - 1)) && current.catalog.get(signatureId(level)) != null
        && ProgressionManager.available(player.method_5667()) && ProgressionManager.data(player.method_5667()).badges[level / 10 - 1] >= 5; }
    /**
     * Same tier order and index rule as NPCS.
     */
    static String signatureHint(int level) { return List.of("Sticky Web slows grounded switch-ins.", "Paralysis powers up Electro Ball.",
        "Sleep and seeds wear teams down.", "Rain makes Thunder reliable.", "Sun fuels Fire and Solar Beam.", "Screens protect the setup sweepers.",
        "Spikes punish forced switches.", "Fast pivots keep the matchup moving.", "Trick Room favors slow attackers.", "Break the sand to slow Excadrill.").get(level / 10 - 1); }
    /**
     * Reads the snapshot once, so the legendary set and the catalog come from the same reload.
     * Teams need at least requiredPartySize members, and legendary teams need allowLegendary.
     * Returns null when nothing matches.
     */
    public static Generated choose(class_1297 npc, int level, boolean perfectIVs, boolean allowLegendary, String mode, int requiredPartySize) {
        Snapshot snapshot = current;
        TeamDefinition choice = snapshot.catalog.choose(level, mode, npcClass(npc), team -> team.members().size() >= requiredPartySize
            && (allowLegendary || !snapshot.legendary.contains(team.id())), ThreadLocalRandom.current());
        return choice == null ? null : create(choice, level, perfectIVs);
    }
    /**
     * An unknown id and a legendary team without allowLegendary both throw rather than returning
     * null.
     */
    public static Generated byId(String id, int level, boolean perfectIVs, boolean allowLegendary) {
        Snapshot snapshot = current;
        TeamDefinition team = snapshot.catalog.get(id);
        if (team == null || !allowLegendary && snapshot.legendary.contains(id)) throw new IllegalArgumentException("Unknown or disallowed team: " + id);
        return create(team, level, perfectIVs);
    }

    /**
     * Empty nature, ability, item or move fields leave them to PokemonProperties defaults. Perfect
     * IVs replace the team's IVs with 31 in every stat, while EVs always come from the team.
     * heal() runs after the stat changes, so each Pokemon starts at full health.
     */
    static Generated create(TeamDefinition team, int level, boolean perfectIVs) {
        if (level < 1 || level > 100) throw new IllegalArgumentException("Team level outside 1..100");
        var pokemon = new ArrayList<Pokemon>();
        for (TeamDefinition.Member member : team.members()) {
            var props = new PokemonProperties(); props.setSpecies(member.species()); props.setLevel(level);
            if (!member.nature().isEmpty()) props.setNature(member.nature());
            if (!member.ability().isEmpty()) props.setAbility(member.ability());
            if (!member.item().isEmpty()) props.setHeldItem(member.item());
            if (!member.moves().isEmpty()) props.setMoves(member.moves());
            Pokemon built = props.create();
            if (perfectIVs) STATS.values().forEach(stat -> built.setIV(stat, 31));
            else member.ivs().forEach((id, value) -> built.setIV(STATS.get(id), value));
            member.evs().forEach((id, value) -> built.setEV(STATS.get(id), value));
            built.heal(); pokemon.add(built);
        }
        return new Generated(pokemon.toArray(Pokemon[]::new), team.gimmicks(), team.id());
    }
}
