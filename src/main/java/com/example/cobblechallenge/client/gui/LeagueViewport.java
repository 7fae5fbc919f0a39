package com.example.cobblechallenge.client.gui;

/**
 * Converts one fixed desktop page into the largest centered window-aligned drawable area.
 * Scaling the pointer and clip bounds with the same factor keeps widgets, text, and gradients
 * geometrically consistent instead of only centering the navigation rail.
 */
public record LeagueViewport(int width, int height, float scale) {
    static final int BODY = 540;
    static final int RAIL = 108;

    /** Fits the page without a navigation rail. */
    public static LeagueViewport fit(int windowWidth, int windowHeight) {
        return fit(windowWidth, windowHeight, false);
    }

    /** Fits the page and, for docked tabs, the full centered body-plus-rail assembly. */
    public static LeagueViewport fit(int windowWidth, int windowHeight, boolean dock) {
        // At least 1 pixel, so the scale never reaches 0 and the divisions below stay finite.
        int w = Math.max(1, windowWidth), h = Math.max(1, windowHeight);
        // Never above 1, so pages only shrink. A docked 324x340 window gives min(324/648, 1) = 0.5
        // and a 648x680 virtual page.
        float scale = Math.min(1F, Math.min((float) w / (dock ? BODY + RAIL : BODY), h / 340F));
        return new LeagueViewport((int) Math.ceil(w / scale), (int) Math.ceil(h / scale), scale);
    }

    /** Docked rails must straddle the physical screen center, not the center-body subsection. */
    public int contentOrigin(boolean dock) {
        // Centres body plus rail in the page: width 648 gives 108, width 800 gives 76 + 108 = 184.
        return dock ? (width - BODY - RAIL) / 2 + RAIL : 0;
    }

    public double pointer(double coordinate) { return coordinate / scale; }

    /** Expands to cover every virtual pixel a constrained scissor starting here can contain. */
    public int clipStart(int coordinate) { return (int) Math.floor(coordinate * scale); }
    public int clipEnd(int coordinate) { return (int) Math.ceil(coordinate * scale); }
}
