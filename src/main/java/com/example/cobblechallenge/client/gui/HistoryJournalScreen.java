/*
 * Displays one page of the player's battle history and fetches other pages from the server on
 * demand. The constructor and receivePage validate each page's payload. HistoryPager decides when
 * a request is due, and the tick method sends it through FeatureActionPayload. A reply is handed
 * to receivePage, which swaps the data and rebuilds the widgets. Clicking a row calls choose,
 * which wraps that battle's items and streak text into notes. scroll then pages through those
 * notes seven lines at a time.
 */
package com.example.cobblechallenge.client.gui;

import com.example.cobblechallenge.logic.BattleHistory;
import com.example.cobblechallenge.network.FeatureActionPayload;
import com.example.cobblechallenge.network.JournalPayload;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_5481;

public final class HistoryJournalScreen
        extends JournalDesk {
    @Override
    ArenaKit.Tab tab() {
        return ArenaKit.Tab.HISTORY;
    }

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MMM d, HH:mm 'UTC'", Locale.ENGLISH)
            .withZone(ZoneOffset.UTC);
    /**
     * Number of wrapped detail lines visible at once; the arrow buttons also jump by this many
     * lines.
     */
    private static final int NOTES = 7;
    private JournalPayload.History data;
    private final HistoryPager pager;
    private ArenaKit.Button previous;
    private ArenaKit.Button next;
    /**
     * 0 while no request is outstanding; otherwise counts ticks since the request was sent, and
     * reaching 120 gives up on it.
     */
    private int waiting;
    /**
     * Set when a request timed out or could not be sent; the page indicator then reads "No reply •
     * Retry" until a move, refresh or accepted reply clears it.
     */
    private boolean unavailable;
    /**
     * Index into data.rows() of the battle shown in the details panel; init clamps it to the last
     * row after a rebuild.
     */
    private int selected;
    private int offset;
    private List<class_5481> notes = List.of();
    private ArenaKit.Button up;
    private ArenaKit.Button down;

    public HistoryJournalScreen(JournalPayload.History data) {
        super(JournalPage.HISTORY);
        this.data = data;
        // The pager below is seeded from the payload, so a bad payload is rejected before any
        // state exists.
        HistoryJournalScreen.validate(data);
        this.pager = new HistoryPager(data.page(), this.pages(), System.nanoTime());
    }

    /**
     * Accepts a page only if it is consistent with its own total. If SIZE is 4, total 10 allows
     * pages 0 to 2, and page 2 must carry exactly 10 - 8 = 2 rows. Total 0 allows only page 0 with
     * no rows.
     */
    private static void validate(JournalPayload.History data) {
        if (data.total() < 0 || data.total() > 50 || data.page() < 0
                || data.page() > Math.max(0, (data.total() - 1) / JournalPayload.History.SIZE)
                || data.rows().size() != Math.min(JournalPayload.History.SIZE,
                        data.total() - data.page() * JournalPayload.History.SIZE)) {
            throw new IllegalArgumentException("Invalid history page");
        }
    }

    private int pages() {
        // Ceiling division that still reports one page when there are no battles, so "Page 1 / 1"
        // shows for an empty journal.
        return Math.max(1, (this.data.total() + JournalPayload.History.SIZE - 1) / JournalPayload.History.SIZE);
    }

    public void receivePage(JournalPayload.History page) {
        HistoryJournalScreen.validate(page);
        // The pager rejects stale or unexpected replies, such as one arriving after a cancel.
        // Those are dropped without touching the current view.
        if (!this.pager.received(page.page(),
                Math.max(1, (page.total() + JournalPayload.History.SIZE - 1) / JournalPayload.History.SIZE), System.nanoTime())) {
            return;
        }
        this.data = page;
        this.waiting = 0;
        this.offset = 0;
        this.selected = 0;
        this.unavailable = false;
        // Re-runs init so the row buttons, arrows and selection are rebuilt for the new rows.
        this.method_41843();
    }

    public void retryAfterCooldown() {
        // Drops the outstanding request. If it was a plain refresh, the pager re-flags it, and the
        // 250 ms throttle restarts from now.
        this.waiting = 0;
        this.pager.busy(System.nanoTime());
    }

    private void syncButtons() {
        // Uses the pager's target rather than the shown page, so repeated clicks can queue a move
        // several pages ahead before any reply arrives.
        this.previous.field_22763 = this.pager.target() > 0;
        this.next.field_22763 = this.pager.target() + 1 < this.pages();
    }

    private void move(int direction) {
        this.unavailable = false;
        this.pager.move(direction);
        this.syncButtons();
    }

    @Override
    public void method_25393() {
        super.method_25393();
        long now = System.nanoTime();
        int page = this.pager.poll(now);
        if (page >= 0 && ClientPlayNetworking.canSend(FeatureActionPayload.ID)) {
            ClientPlayNetworking.send(new FeatureActionPayload("history", Integer.toString(page), "history_turn"));
            this.waiting = 1;
        } else if (page >= 0 || this.waiting > 0 && ++this.waiting >= 120) {
            // Cancelling resets the target to the shown page, which is why syncButtons must run
            // again.
            this.pager.cancel(now);
            this.waiting = 0;
            this.unavailable = true;
            this.syncButtons();
        }
    }

    private static String duration(long sec) {
        // 45 gives "45s", 125 gives "2m 5s".
        return sec < 60L ? sec + "s" : sec / 60L + "m " + sec % 60L + "s";
    }

    private static String title(String s) {
        // "VICTORY" becomes "Victory" and "ranked_match" becomes "Ranked match". An empty string
        // shows an em dash.
        String lower = s.toLowerCase(Locale.ROOT).replace('_', ' ');
        return lower.isEmpty() ? "\u2014" : Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
    }

    private void choose(int index) {
        this.selected = index;
        BattleHistory.Entry e = this.data.rows().get(index);
        String loot = e.loot() == null || e.loot().isBlank() ? "No items" : e.loot();
        // Wraps the item list and streak reason into lines at most 219 pixels wide, which fit the
        // 222-wide details column. A null or blank loot value reads "No items".
        this.notes = this.field_22793.method_1728(
                class_2561.method_43470("Items: " + loot + "\n\nStreak: "
                        + (e.streakReason() == null ? "\u2014" : e.streakReason())),
                219);
        // Resets the notes to their first line and updates the arrows for the new line count.
        this.scroll(0);
    }

    private void scroll(int to) {
        // Keeps the first visible line within range. With 10 lines the largest offset is 3, so
        // scroll(7) lands on 3 and scroll(-7) lands on 0.
        this.offset = Math.clamp(to, 0, Math.max(0, this.notes.size() - NOTES));
        // The arrows appear only when the notes overflow the seven visible lines.
        this.up.field_22764 = this.down.field_22764 = this.notes.size() > NOTES;
        this.up.field_22763 = this.offset > 0;
        this.down.field_22763 = this.offset + NOTES < this.notes.size();
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Row buttons are 45 high on a 49-pixel stride, stacking downward from y + 77.
        for (int i = 0; i < this.data.rows().size(); ++i) {
            int index = i;
            BattleHistory.Entry entry = this.data.rows().get(i);
            String mode = HistoryJournalScreen.title(entry.mode()) + "  /  Lv " + entry.level();
            String stamp = DATE.format(Instant.ofEpochMilli(entry.date()));
            String result = HistoryJournalScreen.title(entry.result());
            // Compares the raw result string, so only an exact "VICTORY" gets the green strip and
            // colour.
            boolean won = "VICTORY".equals(entry.result());
            this.method_37063(new class_4185(this.x + 9, this.y + 77 + i * 49, 240, 45,
                    class_2561.method_43470(mode + ", " + result + ", " + stamp),
                    b -> this.choose(index), supplier -> supplier.get()){

                protected void method_48579(class_332 c, int mx, int my, float delta) {
                    int xx = this.method_46426();
                    int yy = this.method_46427();
                    c.method_25294(xx, yy, xx + this.field_22758, yy + this.field_22759,
                            HistoryJournalScreen.this.selected == index ? -2495777 : JournalPage.PAPER);
                    c.method_25294(xx, yy, xx + 3, yy + this.field_22759, won ? -12024216 : -5679278);
                    if (this.method_49606() || this.method_25370()) {
                        c.method_49601(xx, yy, this.field_22758, this.field_22759, JournalPage.INK);
                    }
                    c.method_51433(field_22793, field_22793.method_27523(mode, 143),
                            xx + 9, yy + 7, JournalPage.INK, false);
                    c.method_51433(field_22793, field_22793.method_27523(result, 76),
                            xx + 159, yy + 7, won ? -14262203 : -7782856, false);
                    c.method_51433(field_22793, stamp, xx + 9, yy + 27, JournalPage.MUTED, false);
                    c.method_51433(field_22793, "+" + entry.points() + " CP", xx + 159,
                            yy + 27, JournalPage.MUTED, false);
                }
            });
        }
        // The arrows must exist before choose or scroll runs, because scroll writes their flags.
        this.up = this.button(431, 249, 28, 19, "\u2191", false, () -> this.scroll(this.offset - NOTES));
        this.down = this.button(463, 249, 28, 19, "\u2193", false, () -> this.scroll(this.offset + NOTES));
        if (!this.data.rows().isEmpty()) {
            // The clamp covers a rebuild after a resize, when selected may point past a shorter
            // rows list.
            this.choose(Math.min(this.selected, this.data.rows().size() - 1));
        } else {
            this.scroll(0);
        }
        this.previous = this.button(9, 286, 73, 23, "Previous", false, () -> this.move(-1));
        this.next = this.button(86, 286, 66, 23, "Next", false, () -> this.move(1));
        // Runs only after both page buttons exist, because syncButtons reads both.
        this.syncButtons();
        this.button(290, 286, 104, 23, "Refresh", false, () -> {
            this.unavailable = false;
            // The request is sent later from the tick method; the pager ignores a refresh while
            // another request is in flight.
            this.pager.refresh();
        });
        this.button(412, 286, 87, 23, "Close", false, this::method_25419);
    }

    @Override
    protected boolean contentMouseScrolled(double mx, double my, double horizontal, double vertical) {
        // Only the notes area of the details panel scrolls. Each wheel notch moves three lines,
        // and scrolling up (positive vertical) moves toward the first line.
        if (mx >= this.x + 256 && mx < this.x + 499 && my >= this.y + 160 && my < this.y + 273
                && vertical != 0.0) {
            this.scroll(this.offset - (int)Math.signum(vertical) * 3);
            return true;
        }
        return super.contentMouseScrolled(mx, my, horizontal, vertical);
    }

    @Override
    protected void renderContent(class_332 c, int mx, int my, float delta) {
        this.cover(c, mx, my, delta);
        this.label(c, "RECENT BATTLES", 13, 60, 138, ArenaKit.MINT);
        this.label(c, "Newest first", 157, 60, 90, ArenaKit.WHITE);
        if (this.data.rows().isEmpty()) {
            this.box(c, 9, 77, 490, 196, JournalPage.PAPER);
            this.design.art(c, this.x + 23, this.y + 105, 168, 84);
            this.label(c, "No battles recorded yet", 208, 128, 280, JournalPage.INK);
            this.label(c, "Complete a battle to start your journal.", 208, 151, 285, JournalPage.MUTED);
        } else {
            // init clamps selected when rows exist, and receivePage resets it to 0, so it indexes
            // a real row here.
            BattleHistory.Entry e = this.data.rows().get(this.selected);
            this.box(c, 256, 53, 243, 220, JournalPage.PAPER);
            this.box(c, 256, 53, 243, 23, this.design.accent);
            this.label(c, "BATTLE DETAILS", 265, 60, 220, JournalPage.INK);
            this.label(c, e.turns() + " " + (e.turns() == 1 ? "turn" : "turns")
                    + "     /     " + HistoryJournalScreen.duration(e.seconds()), 266, 87, 222, JournalPage.INK);
            this.label(c, "+" + e.points() + " Challenge Points", 266, 107, 222, JournalPage.INK);
            this.label(c, "Includes bounty rewards", 266, 121, 222, JournalPage.MUTED);
            this.box(c, 266, 141, 222, 1, JournalPage.SOFT);
            this.label(c, "REWARDS & STREAK", 266, 153, 220, JournalPage.INK);
            for (int i = 0; i < NOTES && this.offset + i < this.notes.size(); ++i) {
                c.method_51430(field_22793, this.notes.get(this.offset + i),
                        this.x + 266, this.y + 170 + i * 11, JournalPage.MUTED, false);
            }
        }
        // A failure message wins over loading. While loading, the target page is shown one-based;
        // otherwise the page actually displayed is shown.
        String indicator = this.unavailable ? "No reply \u2022 Retry"
                : (this.pager.pending() ? "Loading page " + (this.pager.target() + 1) + "\u2026"
                        : "Page " + (this.data.page() + 1) + " / " + this.pages());
        this.label(c, indicator, 164, 293, 118, ArenaKit.WHITE);
        super.renderContent(c, mx, my, delta);
    }
}
