/*
 * Shows the weekly ladder briefing. When the payload's key and value parse as a WeeklyTable, it
 * draws the rules, the week, and a ranked score table five rows per page. Otherwise it pages the
 * wrapped body text fifteen lines at a time. method_25426 sets the x, y origin and the fallback
 * lines, which paging and rendering both read. While loading, the screen replaces itself with a
 * timeout briefing after 100 ticks.
 */
package com.example.cobblechallenge.client.gui;

import com.example.cobblechallenge.client.FeatureClientRequests;
import com.example.cobblechallenge.network.FeatureViewPayload;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/** Weekly-ladder briefing with rules and a paged score table. */
public final class WeeklyBriefingScreen extends LeagueScreen {
    @Override ArenaKit.Tab tab() { return ArenaKit.Tab.WEEKLY; }
    private static final class_2960 CAMP = class_2960.method_60655("cobble_challenge", "textures/gui/weekly_camp.png");
    private static final int ROWS = 5;
    private static final int LINES = 15;
    private final FeatureViewPayload view;
    private final WeeklyTable table;
    private final boolean loading;
    private final String communityLine;
    private int x, y, page, ticks;
    private List<class_5481> fallback;
    private ArenaKit.Button prev, next;

    public WeeklyBriefingScreen(FeatureViewPayload view, boolean loading, class_437 from) {
        super(ArenaKit.tr("weekly_title"));
        this.view = view;
        this.loading = loading;
        table = WeeklyTable.read(view.key(), view.value());
        // Only a body starting with "Community: " yields a community line, and only its first line
        // is kept. It is drawn in table mode only.
        communityLine = view.body().startsWith("Community: ")
                ? view.body().lines().findFirst().orElse("") : "";
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Centres a width of ArenaKit.W plus ArenaKit.BODY. Every button and draw call is placed
        // relative to this origin.
        x = (field_22789 - ArenaKit.W - ArenaKit.BODY) / 2;
        y = (field_22790 - ArenaKit.H) / 2;
        // Wraps to 392 pixels. While loading, the waiting text replaces the body.
        fallback = field_22793.method_1728(loading ? ArenaKit.tr("waiting") :
                class_2561.method_43470(view.body()), 392);
        ArenaKit.Button start = button(110, 286, 157, "weekly_start", () -> send("weekly_start"), !loading);
        // Start needs a finished load and a key other than "disabled". Refresh only needs a
        // finished load. Close is always active.
        start.field_22763 = !loading && !view.key().equals("disabled");
        button(271, 286, 155, "refresh", () -> send("weekly"), false).field_22763 = !loading;
        button(430, 286, 92, "close", this::method_25419, false);
        // Paging buttons exist only when there is more than one page. setPage(page) then clamps
        // the page and sets their active flags.
        if (pages() > 1) {
            prev = button(427, 260, 44, "prev", () -> setPage(page - 1), false);
            next = button(475, 260, 44, "next", () -> setPage(page + 1), false);
            setPage(page);
        }
    }

    private ArenaKit.Button button(int dx, int dy, int w, String key, Runnable action, boolean primary) {
        // Buttons on the dy 260 paging row are 20 pixels high; all others are 26.
        return method_37063(new ArenaKit.Button(x + dx, y + dy, w, dy == 260 ? 20 : 26,
                ArenaKit.tr(key), b -> action.run(), primary, null));
    }

    private int pages() {
        int n = table == null ? fallback.size() : table.rows().size();
        int step = table == null ? LINES : ROWS;
        // Ceiling division with a minimum of one page. For example, 12 table rows give (12 + 4) /
        // 5 = 3 pages, and an empty table or body still gives 1.
        return Math.max(1, (n + step - 1) / step);
    }

    private void setPage(int v) {
        page = Math.max(0, Math.min(pages() - 1, v));
        // prev and next are always created together, so checking prev covers both.
        if (prev != null) {
            prev.field_22763 = page > 0;
            next.field_22763 = page + 1 < pages();
        }
    }

    @Override
    protected boolean contentMouseScrolled(double mx, double my, double h, double v) {
        // Positive v goes back a page and negative v goes forward, clamped by setPage. The event
        // is always reported as handled.
        if (v != 0) setPage(page + (v > 0 ? -1 : 1));
        return true;
    }

    private void send(String action) { FeatureClientRequests.send(action, "", ""); }

    @Override
    public void method_25393() {
        super.method_25393();
        // The pre-increment makes the swap fire exactly once, on the 100th tick. The replacement
        // has key "weekly", which WeeklyTable.read rejects, so the timeout text appears in
        // plain-text mode with loading false.
        if (loading && ++ticks == 100)
            field_22787.method_1507(new WeeklyBriefingScreen(new FeatureViewPayload("weekly",
                    ArenaKit.tr("timeout").getString(), "", ""), false, this));
    }

    private void line(class_332 ctx, class_2561 label, int dx, int dy, int w, int color) {
        // Cuts the string to w pixels with method_27523 before drawing, so long text is truncated
        // rather than wrapped.
        ctx.method_51433(field_22793, field_22793.method_27523(label.getString(), w), x + dx, y + dy, color, false);
    }

    @Override
    protected void renderContent(class_332 ctx, int mx, int my, float delta) {
        method_25420(ctx, mx, my, delta);
        ArenaKit.frame(ctx, field_22793, x, y);
        ctx.method_25294(x + 109, y + 34, x + 523, y + 283, ArenaKit.PAPER);
        ctx.method_25294(x + 112, y + 38, x + 520, y + 57, ArenaKit.MINT);
        ArenaKit.center(ctx, field_22793, method_25440(), x + 316, y + 43, 390, ArenaKit.INK);

        if (table == null) {
            for (int i = 0; i < LINES && page * LINES + i < fallback.size(); i++)
                ctx.method_51430(field_22793, fallback.get(page * LINES + i), x + 119, y + 69 + i * 12, ArenaKit.INK, false);
        } else {
            if (!communityLine.isEmpty())
                line(ctx, class_2561.method_43470(communityLine), pages() > 1 ? 160 : 116, 265, 260, ArenaKit.INK);
            ctx.method_25293(CAMP, x + 115, y + 62, 140, 77, 0.0F, 0.0F, 300, 160, 300, 160);
            String[] rules = {"weekly_format", "weekly_team", "weekly_bag", "weekly_rank", "weekly_prize"};
            for (int i = 0; i < rules.length; i++) {
                ctx.method_25294(x + 263, y + 68 + i * 15, x + 266, y + 71 + i * 15, 0xFF53896B);
                line(ctx, ArenaKit.tr(rules[i]), 271, 65 + i * 15, 245, ArenaKit.INK);
            }
            line(ctx, ArenaKit.tr("weekly_host"), 116, 145, 400, ArenaKit.MUTED);
            line(ctx, ArenaKit.tr("week", table.week()), 116, 158, 400, ArenaKit.INK);
            ctx.method_25294(x + 114, y + 170, x + 518, y + 185, ArenaKit.SHELL);
            line(ctx, class_2561.method_43470("#"), 118, 173, 20, ArenaKit.WHITE);
            line(ctx, ArenaKit.tr("trainer"), 148, 173, 178, ArenaKit.WHITE);
            line(ctx, ArenaKit.tr("turns"), 340, 173, 74, ArenaKit.WHITE);
            line(ctx, ArenaKit.tr("time"), 427, 173, 88, ArenaKit.WHITE);
            if (table.rows().isEmpty()) ArenaKit.center(ctx, field_22793, ArenaKit.tr("no_scores"),
                    x + 316, y + 212, 390, ArenaKit.MUTED);
            // n is the index of the first row on this page, so ranks continue across pages; page
            // index 1 starts at rank 6.
            int n = page * ROWS;
            for (int i = 0; i < ROWS && n + i < table.rows().size(); i++) {
                var row = table.rows().get(n + i);
                int dy = 186 + i * 14;
                if ((i & 1) == 0) ctx.method_25294(x + 114, y + dy, x + 518, y + dy + 14, 0xFFE4E0D2);
                line(ctx, class_2561.method_43470(String.valueOf(n + i + 1)), 118, dy + 2, 24, ArenaKit.INK);
                line(ctx, class_2561.method_43470(row.trainer()), 148, dy + 2, 180, ArenaKit.INK);
                line(ctx, class_2561.method_43470(Integer.toString(row.turns())), 340, dy + 2, 80, ArenaKit.INK);
                // Shows minutes and zero-padded seconds, so 125 becomes 2:05.
                long rem = row.seconds() % 60;
                line(ctx, class_2561.method_43470(row.seconds() / 60 + ":" + (rem < 10 ? "0" : "") + rem),
                        427, dy + 2, 87, ArenaKit.INK);
            }
        }
        if (pages() > 1) line(ctx, class_2561.method_43470((page + 1) + " / " + pages()), 115, 266, 82, ArenaKit.MUTED);
        super.renderContent(ctx, mx, my, delta);
    }
}
