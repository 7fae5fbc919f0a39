/*
 * Folds a party's members into the three facts in one pass, counting each lower-cased type once
 * per member.
 */
package com.example.cobblechallenge.logic;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** What the bounties need to know about a party after a battle. */
public record BattleFacts(Set<String> specialistTypes, int highestLevel, boolean anyFainted) {
    public record Member(int level, int currentHealth, Set<String> types) {}

    /**
     * Types held by at least three members (lower case), the highest level (0 for no members) and
     * whether any member is at 0 health.
     */
    public static BattleFacts from(List<Member> members) {
        Map<String, Integer> counts = new HashMap<>();
        int highest = 0;
        boolean fainted = false;
        for (Member member : members) {
            // A per-member set, so a member listing Fire and fire adds one to the fire count, not
            // two.
            Set<String> types = new HashSet<>();
            for (String type : member.types()) types.add(type.toLowerCase(Locale.ROOT));
            types.forEach(type -> counts.merge(type, 1, Integer::sum));
            highest = Math.max(highest, member.level());
            fainted |= member.currentHealth() <= 0;
        }
        Set<String> specialist = new HashSet<>();
        // For example, three members sharing water and two sharing fire give water only; an empty
        // party gives no types, level 0 and no faint.
        counts.forEach((type, count) -> { if (count >= 3) specialist.add(type); });
        return new BattleFacts(specialist, highest, fainted);
    }
}
