/*
 * Gives a one-line drafting hint for a candidate Pokemon against the picks made so far, using a
 * fixed type chart. hint() first looks for a weakness the candidate would share with at least two
 * picked allies. Failing that, it reports a type the team does not have yet, or says the types are
 * covered.
 */
package com.example.cobblechallenge.logic;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

public final class DraftAdvice {
    /**
     * types() lowercases both type names and drops null, blank and "none" entries and duplicates,
     * so ("Fire", "none") gives [fire].
     */
    public record Pick(String species, String first, String second) {
        List<String> types() { return Stream.of(first, second).filter(Objects::nonNull)
            .map(s -> s.toLowerCase(Locale.ROOT)).filter(s -> !s.isBlank() && !s.equals("none")).distinct().toList(); }
    }
    /**
     * Pairs a long offer value with its list of picks.
     */
    public record View(long offer, List<Pick> picks) {}
    /**
     * Each attacking type with the defending types it hits hard, is resisted by, or cannot affect.
     */
    private record Attack(String name, Set<String> strong, Set<String> resisted, Set<String> immune) {}
    /**
     * Entries are split on single spaces, and an empty string means no types.
     */
    private static Set<String> set(String raw) { return raw.isEmpty() ? Set.of() : Set.of(raw.split(" ")); }
    private static Attack atk(String n, String s, String r, String i) { return new Attack(n, set(s), set(r), set(i)); }
    private static final List<Attack> CHART = List.of(
        atk("fire", "grass ice bug steel", "fire water rock dragon", ""), atk("water", "fire ground rock", "water grass dragon", ""),
        atk("electric", "water flying", "electric grass dragon", "ground"), atk("grass", "water ground rock", "fire grass poison flying bug dragon steel", ""),
        atk("ice", "grass ground flying dragon", "fire water ice steel", ""), atk("fighting", "normal ice rock dark steel", "poison flying psychic bug fairy", "ghost"),
        atk("poison", "grass fairy", "poison ground rock ghost", "steel"), atk("ground", "fire electric poison rock steel", "grass bug", "flying"),
        atk("flying", "grass fighting bug", "electric rock steel", ""), atk("psychic", "fighting poison", "psychic steel", "dark"),
        atk("bug", "grass psychic dark", "fire fighting poison flying ghost steel fairy", ""), atk("rock", "fire ice flying bug", "fighting ground steel", ""),
        atk("ghost", "psychic ghost", "dark", "normal"), atk("dragon", "dragon", "steel", "fairy"), atk("dark", "psychic ghost", "fighting dark fairy", ""),
        atk("steel", "ice rock fairy", "fire water electric steel", ""), atk("fairy", "fighting dragon dark", "fire poison steel", ""));

    /**
     * Any immunity means not weak. Otherwise each strong match adds one and each resistance
     * subtracts one, and only a positive total counts as weak. Fire against [grass, water] scores
     * 0, so it is not weak.
     */
    private static boolean weak(Attack attack, List<String> types) {
        int score = 0; for (String type : types) { if (attack.immune.contains(type)) return false;
            if (attack.strong.contains(type)) score++; if (attack.resisted.contains(type)) score--; }
        return score > 0;
    }

    /**
     * For each attack the candidate is weak to, it counts picked allies weak to the same attack.
     * It keeps the highest count above 1, and ties keep the earlier chart entry. With a water
     * candidate and picks [water] and [water, flying], electric hits both and reports "electric
     * weakness: 2 allies".
     */
    public static String hint(List<Pick> team, String first, String second) {
        var candidate = new Pick("", first, second).types();
        if (team.isEmpty()) return "First pick: team anchor";
        var picked = team.stream().map(Pick::types).toList();
        Attack problem = null; int affected = 1;
        for (var attack : CHART) { if (!weak(attack, candidate)) continue; int count = (int) picked.stream().filter(types -> weak(attack, types)).count();
            if (count > affected) { affected = count; problem = attack; } }
        if (problem != null) return problem.name + " weakness: " + affected + " allies";
        // Reports the candidate's first type that no pick has yet.
        for (String type : candidate) if (picked.stream().noneMatch(types -> types.contains(type))) return "Adds " + type + " type";
        return "Types already on team";
    }

}
