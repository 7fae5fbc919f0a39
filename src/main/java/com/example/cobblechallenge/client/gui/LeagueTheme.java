package com.example.cobblechallenge.client.gui;

import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * The arena's dark UI palette with centralized rendering primitives, so shared surfaces are
 * changed in one place.
 */
public final class LeagueTheme {
    /**
     * All colours are ARGB with full alpha.
     */
    public static final int INK = 0xFF0B1220;
    public static final int PANEL = 0xFF111D2E;
    public static final int SURFACE = 0xFF19283C;
    public static final int BORDER = 0xFF30445D;
    public static final int TEXT = 0xFFE9F0F7;
    public static final int MUTED = 0xFF9BABBF;
    public static final int CYAN = 0xFF51DDD0;
    public static final int GOLD = 0xFFEAC47A;
    public static final int PURPLE = 0xFFB49AFF;
    public static final int AMBER = 0xFFF2B66D;
    public static final int RED = 0xFFFF8585;

    private LeagueTheme() { }

    /**
     * Paints the full fixed page. In a right-docked tab the coordinate system starts left of
     * x=0, so translation alone cannot draw its background; reconstruct that edge from the
     * context's content origin.
     */
    public static void backdrop(class_332 context, int width, int height) {
        // A docked page starts at minus the origin; there the right edge comes from the context's
        // own width instead of the width argument.
        int left = context instanceof LeagueDrawContext scaled ? -scaled.origin : 0;
        int right = left + (left == 0 ? width : context.method_51421());
        // Vertical gradient over the whole page, from the first colour at the top to the second at
        // the bottom.
        context.method_25296(left, 0, right, height, 0xEF080F1B, 0xF5152338);
        // Two-pixel cyan rule along the bottom edge.
        context.method_25294(left, height - 2, right, height, CYAN);
    }

    /** Panel with a drop shadow, one border and a short accent bar. */
    public static void panel(class_332 context, int x, int y, int width, int height, int accent) {
        // Shadow offset 3 right and 4 down, drawn first so the panel covers all but its edge.
        context.method_25294(x + 3, y + 4, x + width + 3, y + height + 4, 0x55000000);
        context.method_25296(x, y, x + width, y + height, PANEL, INK);
        context.method_49601(x, y, width, height, BORDER);
        // Accent bar sits inside the border, two pixels tall and at most 58 wide.
        context.method_25294(x + 1, y + 1, x + Math.min(width - 1, 58), y + 3, accent);
    }

    /** Shared title typography. */
    public static void header(class_332 context, class_327 font, int x, int y, int width,
            String section, String subtitle, int accent) {
        context.method_51433(font, "CHALLENGER / " + section, x + 16, y + 13, accent, false);
        // Subtitle is trimmed to width - 32 to keep the 16-pixel padding on both sides.
        context.method_51433(font, font.method_27523(subtitle, width - 32), x + 16, y + 28, TEXT, false);
        context.method_25294(x + 16, y + 45, x + width - 16, y + 46, BORDER);
    }

    public static void progress(class_332 context, int x, int y, int width, double fraction,
            int accent) {
        context.method_25294(x, y, x + width, y + 3, BORDER);
        // Fraction is clamped to [0, 1]: 1.4 fills the bar, -0.2 leaves it empty.
        context.method_25294(x, y, x + (int) (width * Math.max(0D, Math.min(1D, fraction))), y + 3, accent);
    }

    /** Standard squared action button; primary ones get an accent bar on the left. */
    public static void button(class_332 context, int x, int y, int width, int height,
            boolean enabled, boolean focused, boolean primary) {
        int accent = primary ? CYAN : BORDER;
        // Disabled buttons use INK whatever their focus state.
        context.method_25294(x, y, x + width, y + height, !enabled ? INK : focused ? 0xFF29445A : SURFACE);
        context.method_49601(x, y, width, height, focused && enabled ? CYAN : accent);
        if (primary && enabled) context.method_25294(x, y, x + 3, y + height, CYAN);
    }
}
