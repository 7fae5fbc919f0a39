/*
 * Shows one battle from a parsed BattleRecapContent as a header with the outcome, three metric
 * tiles and two scrollable cards for loot and progress. Every position is a BattleRecapLayout
 * offset added to the centered origin x, y, which init recomputes. Card text is wrapped per init
 * into content, and offsets with the arrow buttons track which six lines each card shows; move is
 * the one path that changes an offset and refreshes the arrows. Reports that fail to parse never
 * reach this class, because create opens the generic FeatureScreen instead.
 */
package com.example.cobblechallenge.client.gui;

import com.example.cobblechallenge.client.FeatureClientRequests;
import com.example.cobblechallenge.network.FeatureViewPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_5481;

public final class BattleRecapScreen extends LeagueScreen {
    /**
     * Raw body is kept so Details can reopen the report in the generic view.
     */
    private final String body; private final BattleRecapContent report;
    private int x, y;
    @Override ArenaKit.Tab tab() { return ArenaKit.Tab.RECAP; }
    /**
     * Index 0 is the loot card and 1 the progress card, matching CARDS; each offset is the first
     * visible wrapped line.
     */
    private final int[] offsets = new int[2];
    private final List<List<class_5481>> content = new ArrayList<>();
    /**
     * arrows[card][0] pages back and arrows[card][1] pages forward.
     */
    private final class_4185[][] arrows = new class_4185[2][2];
    private static final BattleRecapLayout.Box[] CARDS = {BattleRecapLayout.LOOT, BattleRecapLayout.PROGRESS};

    public static class_437 create(String body) {
        BattleRecapContent parsed = BattleRecapContent.parse(body);
        return parsed.recognized() ? new BattleRecapScreen(body, parsed)
                : new FeatureScreen(new FeatureViewPayload("recap", body, "", ""));
    }
    private BattleRecapScreen(String body, BattleRecapContent report) {
        super(label("title")); this.body = body; this.report = report;
    }
    private static class_5250 label(String key) {
        return class_2561.method_43471("cobble_challenge.recap." + key);
    }
    /**
     * Runs on open and on each resize: recenters, rewraps both cards and re-clamps the kept
     * offsets, so a scroll position survives as far as the new line count allows.
     */
    @Override protected void method_25426() {
        super.method_25426(); x = (field_22789 - BattleRecapLayout.WIDTH) / 2; y = (field_22790 - BattleRecapLayout.HEIGHT) / 2;
        content.clear();
        for (int card = 0; card < 2; card++) {
            List<class_5481> lines = new ArrayList<>();
            List<String> source = card == 0 ? report.loot() : report.progress();
            // An empty list shows one translated placeholder; entries are bulleted and wrapped to
            // card width minus 24, i.e. 180 for loot and 232 for progress.
            if (source.isEmpty()) lines.addAll(field_22793.method_1728(label(card == 0 ? "no_loot" : "no_progress"), CARDS[card].width() - 24));
            for (String entry : source) lines.addAll(field_22793.method_1728(class_2561.method_43470("• " + entry), CARDS[card].width() - 24));
            content.add(List.copyOf(lines));
            offsets[card] = BattleRecapLayout.clamp(offsets[card], lines.size());
            // Copied into a local so the lambda captures this card's index, which the changing
            // loop variable could not provide.
            int selected = card;
            for (int direction = 0; direction < 2; direction++) {
                // Arrows page by a full window of six lines, while the wheel moves two.
                int delta = direction == 0 ? -BattleRecapLayout.VISIBLE_LINES : BattleRecapLayout.VISIBLE_LINES;
                // The 17-wide arrows start 43 and 23 pixels from the card's right edge, leaving 3
                // pixels between them.
                arrows[card][direction] = method_37063(NeonButtonWidget.create(
                        class_2561.method_43470(direction == 0 ? "‹" : "›"), b -> move(selected, delta)).dimensions(
                        x + CARDS[card].x() + CARDS[card].width() - 43 + direction * 20,
                        y + CARDS[card].y() + 6, 17, 18).build());
            }
        }
        addButton(BattleRecapLayout.PASSPORT, label("passport"), () -> FeatureClientRequests.send("passport", "", ""));
        addButton(BattleRecapLayout.DETAILS, label("details"), () -> field_22787.method_1507(new FeatureScreen(
                new FeatureViewPayload("recap", body, "", ""))));
        addButton(BattleRecapLayout.CLOSE, label("close"), this::method_25419);
        // Must follow the loop, since updateArrows reads every arrow slot and each card's content.
        updateArrows();
    }
    private void addButton(BattleRecapLayout.Box box, class_2561 label, Runnable action) {
        method_37063(NeonButtonWidget.create(label, b -> action.run()).dimensions(
                x + box.x(), y + box.y(), box.width(), box.height()).build());
    }
    private void move(int card, int delta) {
        offsets[card] = BattleRecapLayout.clamp(offsets[card] + delta, content.get(card).size());
        updateArrows();
    }
    private void updateArrows() {
        for (int card = 0; card < 2; card++) {
            // Arrows show only when a card has more than six lines; back is active above offset 0,
            // forward while lines remain below the window.
            arrows[card][0].field_22764 = arrows[card][1].field_22764 = content.get(card).size() > BattleRecapLayout.VISIBLE_LINES;
            arrows[card][0].field_22763 = offsets[card] > 0;
            arrows[card][1].field_22763 = offsets[card] < content.get(card).size() - BattleRecapLayout.VISIBLE_LINES;
        }
    }
    @Override protected boolean contentMouseScrolled(double pointX, double pointY, double horizontal, double vertical) {
        for (int card = 0; card < 2; card++) {
            // Mouse position is made panel-relative before testing the card boxes.
            if (CARDS[card].contains(pointX - x, pointY - y)) {
                // Positive vertical scroll lowers the offset by 2 and negative raises it by 2; any
                // nonzero amount counts as one step.
                move(card, -(int) Math.signum(vertical) * 2); return true;
            }
        }
        return false;
    }
    private void text(class_332 graphics, class_2561 value, int dx, int dy, int color, int width) {
        graphics.method_51433(field_22793, field_22793.method_27523(value.getString(), width), x + dx, y + dy, color, false);
    }
    private void large(class_332 graphics, class_2561 value, int dx, int dy, float preferredScale, int width, int color) {
        // Shrinks below preferredScale to fit width: a 150-pixel string in 190 at preferred 2
        // draws at 190/150, about 1.27; Math.max(1, ...) avoids dividing by zero on empty text.
        float scale = Math.min(preferredScale, width / (float) Math.max(1, field_22793.method_27525(value)));
        graphics.method_51448().method_22903();
        // finally restores the pose even if drawing throws, so later drawing is not translated or
        // scaled.
        try {
            graphics.method_51448().method_46416(x + dx, y + dy, 0.0F);
            graphics.method_51448().method_22905(scale, scale, 1.0F);
            graphics.method_51439(field_22793, value, 0, 0, color, false);
        } finally {
            graphics.method_51448().method_22909();
        }
    }
    private void metric(class_332 graphics, BattleRecapLayout.Box box, class_2561 title, String value, int accent) {
        graphics.method_25294(x + box.x(), y + box.y(), x + box.x() + box.width(), y + box.y() + box.height(), LeagueTheme.SURFACE);
        // Accent bar is 2 pixels wide, inset 10 pixels from the tile's top and bottom.
        graphics.method_25294(x + box.x(), y + box.y() + 10, x + box.x() + 2, y + box.y() + box.height() - 10, accent);
        text(graphics, title, box.x() + 12, box.y() + 8, LeagueTheme.MUTED, box.width() - 24);
        large(graphics, class_2561.method_43470(value), box.x() + 12, box.y() + 24, 1.5f, box.width() - 24, accent);
    }
    @Override protected void renderContent(class_332 graphics, int mouseX, int mouseY, float tick) {
        method_25420(graphics, mouseX, mouseY, tick);
        int accent = report.victory() ? LeagueTheme.GOLD : LeagueTheme.RED;
        LeagueTheme.panel(graphics, x, y, BattleRecapLayout.WIDTH, BattleRecapLayout.HEIGHT, accent);
        JournalPage.sheet(graphics, x + 4, y + 5, 492, 74);
        JournalPage.REPORT.art(graphics, x + 4, y + 5, 148, 74);
        graphics.method_25294(x + 152, y + 5, x + 155, y + 79, accent);
        text(graphics, label("title"), 165, 15, JournalPage.MUTED, 190);
        large(graphics, label(report.victory() ? "victory" : "defeat"), 165, 30, 2f, 190,
                report.victory() ? 0xFF295E49 : 0xFF8C3741);
        text(graphics, class_2561.method_43470(report.mode() + "  /  Lv " + report.level()), 165, 58, JournalPage.INK, 318);
        if (report.record()) {
            graphics.method_25294(x + 365, y + 20, x + 484, y + 43, 0xFF403B26);
            text(graphics, label("record"), 373, 28, LeagueTheme.GOLD, 103);
        }
        metric(graphics, BattleRecapLayout.POINTS, label("points"), "+" + report.points(), LeagueTheme.CYAN);
        metric(graphics, BattleRecapLayout.TURNS, label("turns"), Integer.toString(report.turns()), LeagueTheme.TEXT);
        metric(graphics, BattleRecapLayout.TIME, label("time"), report.duration(), LeagueTheme.TEXT);
        for (int card = 0; card < 2; card++) {
            BattleRecapLayout.Box box = CARDS[card];
            JournalPage.sheet(graphics, x + box.x(), y + box.y(), box.width(), box.height());
            graphics.method_25294(x + box.x(), y + box.y(), x + box.x() + box.width(), y + box.y() + 29,
                    card == 0 ? ArenaKit.MINT : JournalPage.REPORT.accent);
            graphics.method_51427((card == 0 ? class_1802.field_8106 : class_1802.field_8674).method_7854(), x + box.x() + 8, y + box.y() + 7);
            text(graphics, label(card == 0 ? "loot" : "progress"), box.x() + 29, box.y() + 11, JournalPage.INK, box.width() - 78);
            // Rows are 11 pixels apart, starting 35 below the card top under the 29-pixel header
            // band; the loop stops early when fewer than six lines remain past the offset.
            for (int row = 0; row < BattleRecapLayout.VISIBLE_LINES && offsets[card] + row < content.get(card).size(); row++) {
                graphics.method_51430(field_22793, content.get(card).get(offsets[card] + row), x + box.x() + 12,
                        y + box.y() + 35 + row * 11, JournalPage.INK, false);
            }
            // Counter is 1-based: offset 4 of 10 lines reads 5–10 / 10.
            if (content.get(card).size() > BattleRecapLayout.VISIBLE_LINES) {
                text(graphics, class_2561.method_43470((offsets[card] + 1) + "–" + Math.min(content.get(card).size(),
                        offsets[card] + BattleRecapLayout.VISIBLE_LINES) + " / " + content.get(card).size()),
                        box.x() + 12, box.y() + 111, JournalPage.MUTED, box.width() - 24);
            }
        }
        // Record comparison note shows as a tooltip only while the turns tile is hovered, and only
        // when it is not blank.
        if (BattleRecapLayout.TURNS.contains(mouseX - x, mouseY - y) && !report.recordNote().isBlank()) {
            tooltip(graphics, class_2561.method_43470(report.recordNote()), mouseX, mouseY);
        }
        // Runs last, after all of this panel's drawing.
        super.renderContent(graphics, mouseX, mouseY, tick);
    }
}
