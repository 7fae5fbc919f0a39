/*
 * Lists the daily bounties held in the shared static list as scrollable cards, three at a time,
 * and sends a claim request for a finished one. method_25426 clamps the scroll offset, wraps each
 * record's text into per-index caches and builds claim buttons for the visible rows. renderContent
 * then draws those rows from the same caches. The caches and buttons are rebuilt only when the
 * screen is initialised again, through refresh() or a scroll, so a change to latestBounties shows
 * up only after one of those.
 */
package com.example.cobblechallenge.client.gui;

import com.example.cobblechallenge.logic.BountyRecord;
import com.example.cobblechallenge.network.ClaimBountyPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_5481;

/** Shows daily bounties and sends claim requests. */
public class BountyScreen extends LeagueScreen {

    @Override
    ArenaKit.Tab tab() {
        return ArenaKit.Tab.MISSIONS;
    }

    /**
     * Shared across screens and filled outside this class; index i here is the index sent in a
     * claim payload.
     */
    public static List<BountyRecord> latestBounties = new ArrayList<>();

    private final net.minecraft.class_437 parent;
    private int px;
    private int py;
    /**
     * Index of the first visible bounty; always between 0 and size - 3 (or 0 when there are three
     * or fewer).
     */
    private int offset;
    private static final int W = 436;
    private static final int H = 306;
    private static final int ROW = 70;
    /**
     * These three caches run parallel to latestBounties, so entry i of each belongs to record i.
     */
    private final List<List<class_5481>> descriptions = new ArrayList<>();
    private final List<String> rewards = new ArrayList<>();
    private final List<List<class_5481>> details = new ArrayList<>();

    public BountyScreen(net.minecraft.class_437 parent) {
        super(class_2561.method_43470("Daily Bounties"));
        this.parent = parent;
    }

    public void refresh() {
        // Rebuilds only once the screen has a client; calling it earlier does nothing.
        if (this.field_22787 != null) this.method_41843();
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        px = (this.field_22789 - W) / 2;
        py = (this.field_22790 - H) / 2;
        // Clamps a stale offset after the list shrinks, e.g. offset 4 with 5 bounties becomes 2;
        // with 2 bounties it becomes 0.
        offset = Math.max(0, Math.min(offset, Math.max(0, latestBounties.size() - 3)));
        // Clearing first keeps the caches the same length as latestBounties after every rebuild.
        descriptions.clear(); rewards.clear(); details.clear();
        for (BountyRecord record : latestBounties) {
            // Wrapped to W - 130 = 306 pixels so the text stays clear of the claim button column.
            descriptions.add(field_22793.method_1728(
                    class_2561.method_43470(record.type.getDescription(record)), W - 130));
            class_2561 reward = class_2561.method_43469(
                    "cobble_challenge.bounties.reward", record.type.getRewardPoints());
            rewards.add(reward.getString());
            // The tooltip text is the description, a line break, then the reward line, wrapped to
            // the same width.
            details.add(field_22793.method_1728(class_2561.method_43470(
                    record.type.getDescription(record)).method_27693("\n").method_10852(reward), W - 130));
        }
        for (int row = 0; row < 3 && row + offset < latestBounties.size(); row++) {
            // Captured per button so each lambda claims its own record even after the loop moves
            // on.
            int index = row + offset;
            BountyRecord record = latestBounties.get(index);
            NeonButtonWidget claim = NeonButtonWidget.create(
                    class_2561.method_43470(record.claimed ? "Claimed" : record.completed ? "Claim" : "In progress"),
                    button -> {
                ClientPlayNetworking.send(new ClaimBountyPayload(index));
                // Disables the button right after sending so a second click cannot send another
                // claim before the screen is rebuilt.
                button.field_22763 = false;
            }).dimensions(px + W - 103, py + 62 + row * ROW, 85, 22).build();
            // Clickable only for a completed, unclaimed bounty; the label follows the same order
            // of checks: claimed, then completed, then in progress.
            claim.field_22763 = record.completed && !record.claimed;
            this.method_37063(claim);
        }
        this.method_37063(NeonButtonWidget.create(class_2561.method_43470("Back"),
                button -> this.field_22787.method_1507(parent))
                .dimensions(px + W - 96, py + H - 32, 80, 22).build());
    }

    @Override
    protected boolean contentMouseScrolled(double x, double y, double h, double v) {
        // A wheel step up (positive v) lowers the offset by one and a step down raises it, clamped
        // to the same range as in method_25426; e.g. offset 1 of 5 bounties with v = -1 gives 2.
        int next = Math.max(0, Math.min(Math.max(0, latestBounties.size() - 3),
                offset - (int) Math.signum(v)));
        if (next != offset) {
            offset = next;
            // Rebuilding is needed because the claim buttons are built only for the rows visible
            // at init time.
            this.method_41843();
        }
        // Always reports the scroll as handled, even when the offset is already at a limit.
        return true;
    }

    @Override
    public void method_25419() {
        // Returns to the screen that opened this one instead of closing to the game.
        this.field_22787.method_1507(parent);
    }

    @Override
    protected void renderContent(class_332 ctx, int mx, int my, float delta) {
        this.method_25420(ctx, mx, my, delta);
        JournalPage.BOUNTIES.cover(ctx, this.field_22793, px, py, W, H);
        if (latestBounties.isEmpty()) {
            ctx.method_25300(this.field_22793, "No bounties available.", this.field_22789 / 2, py + 130, LeagueTheme.MUTED);
        }
        for (int row = 0; row < 3 && row + offset < latestBounties.size(); row++) {
            // Rows sit 70 pixels apart, and each card is ROW - 6 = 64 tall, leaving a 6-pixel gap.
            int i = row + offset, y = py + 55 + row * ROW;
            BountyRecord record = latestBounties.get(i);
            JournalPage.sheet(ctx, px + 14, y, W - 28, ROW - 6);
            ctx.method_25294(px + 14, y, px + 17, y + ROW - 6, record.completed
                    ? ArenaKit.MINT : JournalPage.BOUNTIES.accent);
            ctx.method_51433(this.field_22793,
                    this.field_22793.method_27523(record.type.getDisplayName(), W - 136),
                    px + 22, y + 7, JournalPage.INK, false);
            List<class_5481> lines = descriptions.get(i);
            // At most two wrapped description lines fit on a card; the full text is in the
            // tooltip.
            for (int l = 0; l < Math.min(2, lines.size()); l++) {
                ctx.method_51430(this.field_22793, lines.get(l), px + 22, y + 21 + l * 10,
                        JournalPage.MUTED, false);
            }
            ctx.method_51433(this.field_22793,
                    this.field_22793.method_27523(rewards.get(i), W - 150),
                    px + 22, y + 43, 0xFF72501D, false);
            LeagueTheme.progress(ctx, px + 22, y + 56, W - 150,
                    record.target <= 0 ? 0 : (double) record.progress / record.target,
                    record.completed ? LeagueTheme.CYAN : LeagueTheme.GOLD);
            ctx.method_51433(this.field_22793, record.progress + " / " + record.target,
                    px + W - 100, y + 42, JournalPage.MUTED, false);
            // The hover area stops 110 pixels short of the right edge, so hovering the claim
            // button shows no tooltip.
            if (mx >= px + 14 && mx < px + W - 110 && my >= y && my < y + ROW - 6) {
                tooltip(ctx, details.get(i), mx, my);
            }
        }
        ctx.method_51439(this.field_22793,
                class_2561.method_43469("cobble_challenge.bounties.daily_bonus", 2000),
                px + 16, py + H - 42, LeagueTheme.GOLD, false);
        ctx.method_51433(this.field_22793, "Refreshes daily / server time",
                px + 16, py + H - 25, LeagueTheme.MUTED, false);
        // Called last, so anything the base screen draws lands on top of this panel.
        super.renderContent(ctx, mx, my, delta);
    }
}
