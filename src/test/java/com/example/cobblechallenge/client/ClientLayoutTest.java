/*
 * Checks the Spire screen's layout maths: floor markers in blocks of five that end at a boss
 * floor, the controls each run state offers and where they sit in the 480x320 panel, and how many
 * body rows FeatureLayout leaves above its controls.
 */
package com.example.cobblechallenge.client;

import static org.junit.jupiter.api.Assertions.*;

import com.example.cobblechallenge.client.gui.FeatureLayout;
import com.example.cobblechallenge.client.gui.SpireLayout;
import java.util.List;
import org.junit.jupiter.api.Test;

class ClientLayoutTest {
    private static List<String> actions(boolean run, boolean perk) {
        // Centers a layout on a 480x320 screen and keeps only each control's action name, in
        // order.
        return SpireLayout.centered(480, 320).controls(run, perk).stream().map(SpireLayout.Control::action).toList();
    }

    @Test
    void markersAreTheFiveFloorsEndingAtTheBoss() {
        for (int floor = 1; floor <= 5; floor++) {
            assertEquals(1, SpireLayout.firstFloor(floor));
            assertEquals(5, SpireLayout.nextBoss(floor));
        }
        assertEquals(6, SpireLayout.firstFloor(6));
        assertEquals(10, SpireLayout.nextBoss(10));
        assertEquals(11, SpireLayout.firstFloor(11));
        // No run yet (floor 0) previews the first block.
        assertEquals(1, SpireLayout.firstFloor(0));
        assertEquals(5, SpireLayout.nextBoss(0));
        // The highest floor is its own boss floor, so nextBoss does not overflow past
        // Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, SpireLayout.nextBoss(Integer.MAX_VALUE));
    }

    @Test
    void eachStateOffersItsControls() {
        assertEquals(List.of("START", "CLOSE"), actions(false, false));
        assertEquals(List.of("START", "ABANDON", "CLOSE"), actions(true, false));
        assertEquals(List.of("PERK_REST", "PERK_RECOVERY", "PERK_RISK", "ABANDON", "CLOSE"), actions(true, true));
        // An 800x600 screen moves the panel, so the bounds checks below test absolute positions.
        var layout = SpireLayout.centered(800, 600);
        var start = layout.controls(false, false).get(0);
        assertTrue(start.primary());
        // Controls and boxes are absolute and stay inside the 480x320 panel.
        assertTrue(start.x() >= layout.x() && start.x() + start.width() <= layout.x() + 480);
        assertTrue(start.y() + start.height() <= layout.y() + 320);
        // Marker 4's vertical center sits 248 below the top of the panel.
        assertEquals(layout.y() + 248, layout.floorMarker(4).y() + layout.floorMarker(4).height() / 2);
    }

    @Test
    void bodyRowsStopAboveTheControls() {
        // At height 240 each flag that is set takes rows away, giving 13, then 5, then 1; a very
        // short 50 still shows one row.
        assertEquals(13, FeatureLayout.visibleLines(240, false, false));
        assertEquals(5, FeatureLayout.visibleLines(240, true, false));
        assertEquals(1, FeatureLayout.visibleLines(240, true, true));
        assertEquals(6, FeatureLayout.visibleLines(300, true, true));
        assertEquals(1, FeatureLayout.visibleLines(50, false, false));
    }
}
