/*
 * Maps fixed offsets in a 480x320 design onto absolute screen coordinates. centered computes the
 * origin once, and every Box or Control accessor adds it to its offsets. controls decides which
 * buttons exist from the run and perk state, each identified by an action string, and the floor
 * helpers work out which five floors the markers show. The record holds only the origin, so a new
 * layout is needed whenever the window size changes.
 */
package com.example.cobblechallenge.client.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * 480x320 layout of the sky-theme Spire screen. The left column holds the title, the boss preview
 * and the rules; the right column the floor and record blocks and the controls.
 */
public record SpireLayout(int x, int y) {
    public static final int W = 480, H = 320;

    /** A button: its action, absolute bounds, and whether it is the highlighted one. */
    public record Control(String action, int x, int y, int width, int height, boolean primary) {}

    /** A text or marker area in absolute screen coordinates. */
    public record Box(int x, int y, int width, int height) {}

    /**
     * Example: an 854x480 window gives the origin (187, 80).
     */
    public static SpireLayout centered(int windowWidth, int windowHeight) {
        // Same rounding as RelayLayout: the origin goes negative in windows under 480x320.
        return new SpireLayout((windowWidth - W) / 2, (windowHeight - H) / 2);
    }

    /**
     * First of the five floors the markers show: the block of five ending at the next boss floor
     * (every fifth floor). Floors below 1 count as 1, so floors 1-5 start at 1 and 6-10 at 6.
     */
    public static long firstFloor(int floor) {
        // Example: floor 7 gives 6 / 5 * 5 + 1 = 6, floor 10 also gives 6, and floor 11 gives 11.
        // It is computed in long so the result near Integer.MAX_VALUE cannot overflow.
        return (Math.max(1, floor) - 1L) / 5 * 5 + 1;
    }

    /** The boss floor closing that block, firstFloor + 4; capped at Integer.MAX_VALUE. */
    public static int nextBoss(int floor) {
        // Example: floor 7 gives 10. The cap applies only in the last block, where
        // firstFloor(Integer.MAX_VALUE) + 4 exceeds the int range.
        return (int) Math.min(Integer.MAX_VALUE, firstFloor(floor) + 4);
    }

    public List<Control> controls(boolean hasActiveRun, boolean perkPending) {
        // The list order is the order the buttons are built: the perks or START, then ABANDON,
        // then CLOSE.
        ArrayList<Control> controls = new ArrayList<>();
        // A pending perk replaces the start button with the three perk choices.
        if (perkPending) {
            // The perk buttons stack 28 px apart, below perkTitle at offset 112.
            controls.add(button("PERK_REST", 300, 132, 164, 24, false));
            controls.add(button("PERK_RECOVERY", 300, 160, 164, 24, false));
            controls.add(button("PERK_RISK", 300, 188, 164, 24, false));
        } else controls.add(button("START", 300, 222, 164, 26, true));
        // Abandon is offered only while a run or a perk choice is active.
        if (hasActiveRun || perkPending) controls.add(button("ABANDON", 300, 254, 164, 22, false));
        // CLOSE is always present.
        controls.add(button("CLOSE", 300, 284, 164, 22, false));
        // The returned list cannot be modified.
        return List.copyOf(controls);
    }

    /** Title line 0 ("INFINITE") or 1 ("SPIRE"). */
    public Box titleLine(int line) { return box(20, 14 + line * 24, 230, 22); }

    public Box floorTitle() { return box(300, 40, 76, 12); }

    public Box floorScore() { return box(300, 54, 76, 30); }

    public Box runStatus() { return box(300, 88, 76, 12); }

    public Box recordTitle() { return box(388, 40, 76, 12); }

    public Box recordScore() { return box(388, 54, 76, 30); }

    public Box recordUnit() { return box(388, 88, 76, 12); }

    /** Above the perk buttons. */
    public Box perkTitle() { return box(300, 112, 164, 16); }

    public Box bossTitle() { return box(20, 206, 250, 16); }

    /**
     * Marker 0-4, 36x24, centred on the track the screen draws from x 47 to 255 at y 248: centres
     * 52 px apart.
     */
    public Box floorMarker(int index) { return box(29 + index * 52, 236, 36, 24); }

    /** Under the fifth (boss) marker. */
    public Box bossCaption() { return box(233, 262, 44, 10); }

    /** Rule line 0 (bag rule) or 1 (healing rule). */
    public Box rulesLine(int line) { return box(20, 280 + line * 14, 250, 12); }

    // Offsets are relative to the layout origin.
    private Box box(int dx, int dy, int width, int height) {
        // Every accessor goes through here, so moving the origin moves the whole layout together.
        return new Box(x + dx, y + dy, width, height);
    }

    private Control button(String action, int dx, int dy, int width, int height, boolean primary) {
        return new Control(action, x + dx, y + dy, width, height, primary);
    }
}
