/*
 * Base for journal-styled screens: it centres a fixed 508×316 panel and offers drawing and button
 * helpers that take offsets relative to that panel. Subclasses must call super init before using
 * x, y or the helpers, since the panel origin is set there and changes with the window size.
 */
package com.example.cobblechallenge.client.gui;

import net.minecraft.class_2561;
import net.minecraft.class_332;

abstract class JournalDesk
        extends LeagueScreen {
    static final int W = 508;
    static final int H = 316;
    int x;
    int y;
    final JournalPage design;

    JournalDesk(JournalPage design) {
        super(class_2561.method_43470(design.title));
        this.design = design;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        this.x = (this.field_22789 - W) / 2;
        this.y = (this.field_22790 - H) / 2;
    }

    void cover(class_332 c, int mx, int my, float delta) {
        this.method_25420(c, mx, my, delta);
        // Draws the standard screen background first, then this page's framed cover, across the
        // whole panel.
        this.design.cover(c, this.field_22793, this.x, this.y, W, H);
    }

    void box(class_332 c, int dx, int dy, int w, int h, int color) {
        c.method_25294(this.x + dx, this.y + dy, this.x + dx + w, this.y + dy + h, color);
    }

    void label(class_332 c, String value, int dx, int dy, int max, int color) {
        // Text longer than max pixels is cut to fit rather than wrapped.
        c.method_51433(this.field_22793, this.field_22793.method_27523(value, max),
                this.x + dx, this.y + dy, color, false);
    }

    ArenaKit.Button button(int dx, int dy, int w, int h, String name, boolean primary, Runnable action) {
        // Returns the added widget so callers can later toggle it, as the history screen does with
        // its arrows.
        return this.method_37063(new ArenaKit.Button(this.x + dx, this.y + dy, w, h,
                class_2561.method_43470(name), b -> action.run(), primary, null));
    }
}
