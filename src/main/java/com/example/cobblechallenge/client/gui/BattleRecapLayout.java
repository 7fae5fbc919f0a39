/*
 * Fixed coordinates, relative to the recap panel's top-left corner, for the 500 by 316 recap
 * screen, its tiles, cards and buttons, plus scroll clamping for the six-line card lists.
 */
package com.example.cobblechallenge.client.gui;

public final class BattleRecapLayout {
    public static final int WIDTH = 500, HEIGHT = 316, VISIBLE_LINES = 6;
    public record Box(int x, int y, int width, int height) {
        /**
         * Half-open test: points on the right or bottom edge fall outside.
         */
        public boolean contains(double pointX, double pointY) {
            return pointX >= x && pointY >= y && pointX < x + width && pointY < y + height;
        }
    }
    public static final Box POINTS = new Box(16, 88, 188, 48);
    public static final Box TURNS = new Box(212, 88, 132, 48);
    public static final Box TIME = new Box(352, 88, 132, 48);
    public static final Box LOOT = new Box(16, 148, 204, 126);
    public static final Box PROGRESS = new Box(228, 148, 256, 126);
    public static final Box PASSPORT = new Box(16, 284, 110, 22);
    public static final Box DETAILS = new Box(134, 284, 110, 22);
    public static final Box CLOSE = new Box(396, 284, 88, 22);
    /**
     * Keeps offset within 0..lines - 6; with 10 lines an offset of 9 becomes 4, and with 6 or
     * fewer lines any offset becomes 0.
     */
    public static int clamp(int offset, int lines) {
        return Math.max(0, Math.min(Math.max(0, lines - VISIBLE_LINES), offset));
    }
    private BattleRecapLayout() {}
}
