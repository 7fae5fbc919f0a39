/*
 * Computes absolute rectangles for the relay screen's controls from a centered origin. Which
 * buttons are included depends on the run, perk and confirm-abandon states.
 */
package com.example.cobblechallenge.client.gui;

import java.util.ArrayList;
import java.util.List;

/** 480x304 control layout of the relay screen. */
public record RelayLayout(int x, int y) {
    public static final int W = 480, H = 304;

    /**
     * Example: a 540x340 window gives an origin of (30, 18).
     */
    public static RelayLayout centered(int windowWidth, int windowHeight) {
        return new RelayLayout((windowWidth - W) / 2, (windowHeight - H) / 2);
    }

    /**
     * SKY, six slots and CLOSE are always present. Confirming abandon replaces START, the perk
     * choices and ABANDON with KEEP and CONFIRM, and ABANDON appears only during a run or a perk
     * choice.
     */
    public List<SpireLayout.Control> controls(boolean run, boolean perk, boolean confirmAbandon) {
        ArrayList<SpireLayout.Control> controls = new ArrayList<>();
        controls.add(button("SKY", 347, 6, 125, 19, false));
        for (int slot = 0; slot < 6; slot++) controls.add(button("SLOT" + slot, 122 + slot * 57, 215, 52, 36, false));
        if (confirmAbandon) {
            controls.add(button("KEEP", 10, 269, 160, 24, true));
            controls.add(button("CONFIRM", 177, 269, 160, 24, false));
        } else {
            if (perk) {
                controls.add(button("PERK_REST", 239, 100, 228, 24, false));
                controls.add(button("PERK_RECOVERY", 239, 128, 228, 24, false));
                controls.add(button("PERK_RISK", 239, 156, 228, 24, false));
            } else controls.add(button("START", 10, 269, 163, 24, true));
            if (run || perk) controls.add(button("ABANDON", 181, 269, 135, 24, false));
        }
        controls.add(button("CLOSE", 386, 269, 85, 24, false));
        // Returned as an unmodifiable copy.
        return List.copyOf(controls);
    }

    private SpireLayout.Control button(String action, int dx, int dy, int width, int height, boolean primary) {
        return new SpireLayout.Control(action, x + dx, y + dy, width, height, primary);
    }
}
