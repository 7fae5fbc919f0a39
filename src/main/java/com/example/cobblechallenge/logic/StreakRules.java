/*
 * A stateless check of challenge settings where all four conditions must hold, so any single one
 * failing denies streak credit.
 */
package com.example.cobblechallenge.logic;

/** Which challenge settings count toward a win streak. */
public final class StreakRules {
    private StreakRules() {}

    /** Level sync on, level 50 or more, random IVs and no legendaries. */
    public static boolean eligible(int level, boolean levelSync, boolean maxIVs, boolean allowLegendaries) {
        return levelSync && level >= 50 && !maxIVs && !allowLegendaries;
    }
}
