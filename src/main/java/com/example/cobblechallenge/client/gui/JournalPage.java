/*
 * Defines the visual identity of each league page (title, caption and accent colour) plus the
 * shared palette. It also draws a page's artwork from a shared texture atlas and its framed cover
 * with a header strip. Screens pick a constant and call cover, art or sheet with absolute
 * coordinates.
 */
package com.example.cobblechallenge.client.gui;

import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;

enum JournalPage {
    SHOP("League Exchange", "Supplies & services", -6367312),
    RANKINGS("Hall of Fame", "League standings", -1195146),
    BOUNTIES("Mission Board", "Daily contracts", -1720440),
    HISTORY("Battle History", "Trainer's journal", -5845789),
    FRONTS("Two Fronts", "Expedition briefing", -4213787),
    PASSPORT("Trainer Passport", "Challenger League", -6694965),
    REPORT("Battle Report", "Match analysis", -5911329),
    TITLES("Prestige Titles", "League collection", -2114684);

    static final int INK = -14339023;
    static final int PAPER = -790561;
    static final int SOFT = -1777713;
    static final int MUTED = -11312035;
    /**
     * A single 512×512 atlas holds one 256×128 tile per constant, arranged two per row.
     */
    private static final class_2960 ATLAS = class_2960.method_60655("cobble_challenge", "textures/gui/league_journal.png");
    final String title;
    final String caption;
    final int accent;

    private JournalPage(String title, String caption, int accent) {
        this.title = title;
        this.caption = caption;
        this.accent = accent;
    }

    void art(class_332 c, int x, int y, int w, int h) {
        // The tile column is ordinal % 2 and the row is ordinal / 2. HISTORY (ordinal 3) reads
        // from u 256, v 128. The eight constants fill four rows, exactly 512 pixels, so a ninth
        // constant would read past the atlas.
        c.method_25293(ATLAS, x, y, w, h, this.ordinal() % 2 * 256, this.ordinal() / 2 * 128, 256, 128, 512, 512);
    }

    void cover(class_332 c, class_327 f, int x, int y, int w, int h) {
        // This offset fill is drawn first so the frame painted next covers all of it except a
        // strip to the right and below.
        c.method_25294(x + 2, y + 3, x + w + 2, y + h + 3, 1879048192);
        c.method_25294(x, y, x + w, y + h, ArenaKit.EDGE);
        c.method_25294(x + 2, y + 2, x + w - 2, y + h - 2, ArenaKit.SHELL);
        // The header strip spans the top 42 pixels inside the frame, holding the art, a 3-pixel
        // accent bar, the caption and the title.
        c.method_25294(x + 3, y + 3, x + w - 3, y + 45, PAPER);
        this.art(c, x + 3, y + 3, 84, 42);
        c.method_25294(x + 87, y + 3, x + 90, y + 45, this.accent);
        c.method_51433(f, this.caption, x + 100, y + 9, MUTED, false);
        c.method_51433(f, this.title, x + 100, y + 26, INK, false);
    }

    static void sheet(class_332 c, int x, int y, int w, int h) {
        c.method_25294(x, y, x + w, y + h, PAPER);
    }
}
