/*
 * Draws a Spire control as a framed plate through the static surface method, which other code can
 * also call for floor markers, then centres the label over it with SkyLeagueText. The plate's
 * state comes from the control's primary flag and from hover or focus, and the label colour
 * follows from that state.
 */
package com.example.cobblechallenge.client.gui;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;

/** A sky-theme Spire button placed by a SpireLayout control; the primary one is drawn gold. */
public class SkyLeagueButton extends class_4185 {
    private static final int EDGE = 0xFF132B4C;
    /** Fills by state: marker (cloud white), passed floor (slate blue), current floor (gold). */
    private static final int[] FILL = {0xFFF2F7FC, 0xFF5E7FA6, 0xFFC98A3A};
    private static final int[] SHINE = {0xFFFFFFFF, 0xFF86A4C6, 0xFFE8B765};

    private final boolean primary;

    public SkyLeagueButton(SpireLayout.Control control, class_2561 label, class_4185.class_4241 onPress) {
        super(control.x(), control.y(), control.width(), control.height(), label, onPress, field_40754);
        this.primary = control.primary();
    }

    /** A framed plate: state 0 a floor marker, 1 a passed floor, 2 the current floor. */
    public static void surface(class_332 context, int x, int y, int w, int h, int state) {
        // Out-of-range states are clamped, so 5 draws as the current floor and -1 as a marker.
        int s = Math.max(0, Math.min(2, state));
        // Three layers: the full frame, the fill inset by 1 px, and a 1 px shine line along the
        // top of the fill.
        context.method_25294(x, y, x + w, y + h, EDGE);
        context.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, FILL[s]);
        context.method_25294(x + 1, y + 1, x + w - 1, y + 2, SHINE[s]);
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426(), y = method_46427(), w = method_25368(), h = method_25364();
        boolean focus = field_22763 && (method_49606() || method_25370());
        // The primary button looks like the current floor, a hovered one like a passed floor.
        int state = primary ? 2 : focus ? 1 : 0;
        surface(context, x, y, w, h, state);
        // Focus adds a 1 px outline on top of the plate.
        if (focus) context.method_49601(x, y, w, h, 0xFFFFFFFF);
        // The label box is the button inset 4 px left and right and 2 px top and bottom. Disabled
        // buttons get their own colour, marker-state plates use the frame colour, and the other
        // states share one colour.
        SkyLeagueText.centered(context, class_310.method_1551().field_1772, method_25369(),
                new SpireLayout.Box(x + 4, y + 2, w - 8, h - 4),
                !field_22763 ? 0xFF8A9AAD : state == 0 ? EDGE : 0xFFFFFFFF, 1.0F);
    }
}
