package com.example.cobblechallenge.logic;

import java.util.UUID;

/** Small rules that decide when a battle may be cleaned up and which results it accepts. */
public final class BattleClosureRules {
    private BattleClosureRules() {
    }

    public static boolean canClean(UUID expectedBattle, UUID currentBattle, boolean currentEnded) {
        // Cleans only when no battle is current, or when the current battle matches the expected
        // one and has ended.
        return expectedBattle != null
            && (currentBattle == null || expectedBattle.equals(currentBattle) && currentEnded);
    }

    public static boolean acceptsResult(UUID boundBattle, UUID reportedBattle, boolean requiresBinding) {
        if (reportedBattle == null) {
            return false;
        }
        if (boundBattle == null) {
            // An unbound battle accepts any non-null report unless binding is required.
            return !requiresBinding;
        }
        return boundBattle.equals(reportedBattle);
    }
}
