/*
 * A single predicate that decides whether a saved Draft can go on: the round, the pick count and
 * the option count must agree with each other and with the view.
 */
package com.example.cobblechallenge.logic;

/** Whether a Draft's round, picks, options and shown offer agree well enough to continue. */
public final class DraftResumeState {
    private DraftResumeState() {}

    /**
     * True when round is 1..6 with exactly round - 1 picks, and the 1..3 options held are the
     * ones the view for that same round shows.
     */
    public static boolean canResume(Integer round, int picked, int options, int viewRound, int viewOptions) {
        // Example: round 3 needs exactly 2 picks and a view for round 3 with the same number of
        // options. A null round always refuses.
        return round != null && round >= 1 && round <= 6 && picked == round - 1
                && options >= 1 && options <= 3 && options == viewOptions && viewRound == round;
    }
}
