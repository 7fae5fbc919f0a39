/*
 * Shows the top win streaks for one level bracket, with tabs to switch between levels 50 and 100.
 * Each init sends a request for the selected level and clears the old rows. updateData fills them
 * in only if the reply matches the level still selected. Rendering draws up to ten rows and a
 * footer with the viewing player's rank and streak.
 */
package com.example.cobblechallenge.client.gui;

import com.example.cobblechallenge.logic.LeaderboardManager;
import com.example.cobblechallenge.network.RequestLeaderboardPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class LeaderboardScreen
extends LeagueScreen {
    private final class_437 parent;

    ArenaKit.Tab tab() {
        return ArenaKit.Tab.RANKINGS;
    }
    /**
     * The level whose records are requested and shown; starts at the 100 bracket.
     */
    private int selectedLevel = 100;
    private List<LeaderboardManager.LeaderboardEntry> entries = new ArrayList<>();
    /**
     * -1 means the server did not place the player in the list, shown as "> 10".
     */
    private int playerRank = -1;
    /**
     * True from sending a request until a matching reply arrives; it selects the "Loading
     * records…" text over the empty-list message.
     */
    private boolean loading;
    private int panelX;
    private int panelY;
    private static final int PANEL_W = 320;
    private static final int PANEL_H = 300;

    public LeaderboardScreen(class_437 parent) {
        super(class_2561.method_43470("HALL OF FAME").method_27695(class_124.field_1065, class_124.field_1067));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        this.panelX = (this.field_22789 - PANEL_W) / 2;
        this.panelY = (this.field_22790 - PANEL_H) / 2;
        // Because init re-runs on every tab click and resize, each of those re-requests the data.
        this.refreshData();
        int[] levels = new int[]{50, 60, 70, 80, 90, 100};
        int tabW = 40;
        int tabH = 20;
        int tabGap = 5;
        // Six 40-pixel tabs with five 5-pixel gaps total 265 pixels, so they start at panelX + 27
        // to sit centred in the 320-wide panel.
        int totalTabsW = tabW * levels.length + tabGap * (levels.length - 1);
        int startX = this.panelX + (PANEL_W - totalTabsW) / 2;
        for (int i = 0; i < levels.length; ++i) {
            int lvl = levels[i];
            class_4185 tab = NeonButtonWidget.create(class_2561.method_43470("Lv " + lvl).method_27692(lvl == this.selectedLevel ? class_124.field_1065 : class_124.field_1080), button -> {
                this.selectedLevel = lvl;
                // Re-running init rebuilds the tabs with the new highlight and sends a fresh
                // request.
                this.method_41843();
            }).selected(lvl == this.selectedLevel).dimensions(startX + i * (tabW + tabGap), this.panelY + 52, tabW, tabH).build();
            // The current level's tab is disabled so it cannot trigger a redundant reload.
            tab.field_22763 = lvl != this.selectedLevel;
            this.method_37063(tab);
        }
        // Placed at panelX + 130 so its 60-pixel width centres on the panel's 160-pixel midline.
        this.method_37063(NeonButtonWidget.create(class_2561.method_43470("\u25c0 BACK").method_27692(class_124.field_1080), button -> this.field_22787.method_1507(this.parent)).dimensions(this.panelX + 130, this.panelY + PANEL_H - 25, 60, 20).build());
    }

    public void updateData(int level, List<LeaderboardManager.LeaderboardEntry> entries, int rank) {
        // A reply for a level the user has already switched away from is ignored, so a late
        // response cannot overwrite the current tab.
        if (level == this.selectedLevel) {
            // The copy means later changes to the caller's list do not reach this screen.
            this.entries = List.copyOf(entries);
            this.playerRank = rank;
            this.loading = false;
        }
    }

    private void refreshData() {
        this.entries = List.of();
        this.playerRank = -1;
        this.loading = true;
        ClientPlayNetworking.send(new RequestLeaderboardPayload(this.selectedLevel));
    }

    @Override
    protected void renderContent(class_332 c, int mx, int my, float delta) {
        this.method_25420(c, mx, my, delta);
        int x = this.panelX;
        int y = this.panelY;
        JournalPage.RANKINGS.cover(c, this.field_22793, x, y, PANEL_W, PANEL_H);
        JournalPage.sheet(c, x + 10, y + 78, 300, 164);
        c.method_25294(x + 10, y + 78, x + PANEL_W - 10, y + 96, JournalPage.RANKINGS.accent);
        c.method_51433(this.field_22793, "Rank", x + 18, y + 83, JournalPage.INK, false);
        c.method_51433(this.field_22793, "Trainer", x + 60, y + 83, JournalPage.INK, false);
        c.method_51433(this.field_22793, "Win streak", x + PANEL_W - 80, y + 83, JournalPage.INK, false);
        if (this.entries.isEmpty()) {
            ArenaKit.center(c, this.field_22793, class_2561.method_43470(this.loading ? "Loading records\u2026" : "No records for this level yet."), x + 160, y + 152, 286, JournalPage.MUTED);
        }
        // Rows are 14 pixels apart from y + 97, so ten rows end at y + 237, inside the sheet that
        // ends at y + 242.
        for (int i = 0; i < Math.min(10, this.entries.size()); ++i) {
            LeaderboardManager.LeaderboardEntry entry = this.entries.get(i);
            int row = y + 97 + i * 14;
            if (i % 2 == 0) {
                c.method_25294(x + 10, row, x + PANEL_W - 10, row + 14, JournalPage.SOFT);
            }
            if (i < 3) {
                // The first three rows get a coloured marker, one colour per place.
                c.method_25294(x + 11, row + 1, x + 14, row + 13, i == 0 ? -5605850 : (i == 1 ? -7759975 : -5474217));
            }
            c.method_51433(this.field_22793, String.valueOf(i + 1), x + 18, row + 2, JournalPage.INK, false);
            c.method_51433(this.field_22793, this.field_22793.method_27523(entry.name, 172), x + 60, row + 2, JournalPage.INK, false);
            c.method_51433(this.field_22793, String.valueOf(entry.streak), x + PANEL_W - 80, row + 2, JournalPage.INK, false);
        }
        String rank = this.loading ? "\u2026" : (this.playerRank == -1 ? "> 10" : "#" + this.playerRank);
        String record = "\u2014";
        // The labelled block lets the loop exit once the viewer's own entry is found. Otherwise
        // record stays an em dash, as it does when the player is not in the shown list.
        search: {
            if (!this.loading && this.field_22787.field_1724 != null) {
                for (LeaderboardManager.LeaderboardEntry entry : this.entries) {
                    if (!this.field_22787.field_1724.method_5845().equals(entry.uuid)) continue;
                    record = Integer.toString(entry.streak);
                    break search;
                }
            }
        }
        ArenaKit.center(c, this.field_22793, class_2561.method_43470("Your record  /  Rank " + rank + "  /  " + record + " wins"), x + 160, y + 253, 300, ArenaKit.MINT);
        super.renderContent(c, mx, my, delta);
    }

    public boolean method_25421() {
        // Returning false stops the game from pausing while this screen is open.
        return false;
    }
}
