/*
 * Lists the prestige titles a player can pick and greys out locked ones. A click sends the chosen
 * id in a SetTitlePayload, then the screen closes. method_25426 centres a 340 by 288 panel and
 * lays out 150-pixel buttons in two columns: fixed titles first, then every
 * TrainerProgress.Exploit value. renderContent paints the backdrop and the JournalPage cover
 * before the parent pass.
 */
package com.example.cobblechallenge.client.gui;

import com.example.cobblechallenge.logic.TrainerProgress;
import com.example.cobblechallenge.network.SetTitlePayload;

import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;

public class TitleScreen extends LeagueScreen {
    private final String currentPreferred;
    private final Set<String> unlockedTitles;
    @Override
    ArenaKit.Tab tab() {
        // Returns PASSPORT only when previousTab is PASSPORT, and null in every other case.
        return previousTab == ArenaKit.Tab.PASSPORT ? previousTab : null;
    }

    private int tickCount = 0;

    private static final int PANEL_W = 340;
    private static final int PANEL_H = 288;

    private int panelX;
    private int panelY;

    public TitleScreen(String currentPreferred, Set<String> unlockedTitles) {
        super(class_2561.method_30163("Select Prestige Title"));
        this.currentPreferred = currentPreferred;
        this.unlockedTitles = unlockedTitles;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        this.panelX = (this.field_22789 - PANEL_W) / 2;
        this.panelY = (this.field_22790 - PANEL_H) / 2;

        // Columns sit 160 pixels apart and rows 24 apart. The nine fixed entries fill rows 0 to 4,
        // with Weekly Challenger alone in row 4. AUTO and NONE are always passed as unlocked.
        int startX_Col1 = panelX + 15;
        int startX_Col2 = panelX + 175;
        int startY = panelY + 51;

        addTitleButton("Auto (Highest)", "AUTO", startX_Col1, startY, true);
        addTitleButton("§bChampion", "cc_champion", startX_Col2, startY, unlockedTitles.contains("cc_champion"));
        addTitleButton("§dUnstoppable", "cc_unstoppable", startX_Col1, startY + 24, unlockedTitles.contains("cc_unstoppable"));
        addTitleButton("§cElite Trainer", "cc_elite", startX_Col2, startY + 24, unlockedTitles.contains("cc_elite"));
        addTitleButton("§6On Fire", "cc_on_fire", startX_Col1, startY + 48, unlockedTitles.contains("cc_on_fire"));
        addTitleButton("§eRising Star", "cc_rising", startX_Col2, startY + 48, unlockedTitles.contains("cc_rising"));
        addTitleButton("§7Veteran", "cc_veteran", startX_Col1, startY + 72, unlockedTitles.contains("cc_veteran"));
        addTitleButton("None (Hidden)", "NONE", startX_Col2, startY + 72, true);
        addTitleButton("Weekly Challenger", "cc_weekly", startX_Col1, startY + 96,
                unlockedTitles.contains("cc_weekly"));
        int index = 0;
        // Exploit titles continue from row 5 and alternate columns. Index 0 goes left at startY +
        // 120, index 1 goes right at the same height, and index 2 goes left at startY + 144.
        for (TrainerProgress.Exploit exploit : TrainerProgress.Exploit.values()) {
            addTitleButton(exploit.label, exploit.id,
                    index % 2 == 0 ? startX_Col1 : startX_Col2,
                    startY + 120 + (index / 2) * 24, unlockedTitles.contains(exploit.id));
            index++;
        }

        this.method_37063(NeonButtonWidget.create(class_2561.method_30163("Close"), button -> this.method_25419())
                .dimensions(panelX + PANEL_W / 2 - 50, startY + 208, 100, 20).build());
    }

    @Override
    public void method_25393() {
        super.method_25393();
        tickCount++;
    }

    private void addTitleButton(String label, String id, int x, int y, boolean unlocked) {
        // A locked label loses its § colour codes, gets §8 and a suffix, so "§cElite Trainer"
        // becomes "§8Elite Trainer (Locked)". The current choice is then wrapped in green markers,
        // whether locked or not.
        String displayLabel = unlocked ? label : "§8" + label.replaceAll("§[0-9a-fk-or]", "") + " (Locked)";
        if (currentPreferred.equals(id)) {
            displayLabel = "§a> " + displayLabel + " §a<";
        }

        // The payload carries the raw id, including the AUTO and NONE keywords. The current choice
        // is also flagged as selected on the widget.
        class_4185 btn = NeonButtonWidget.create(class_2561.method_43470(displayLabel), button -> {
            ClientPlayNetworking.send(new SetTitlePayload(id));
            this.method_25419();
        }).selected(currentPreferred.equals(id))
                .dimensions(x, y, 150, 20).build();
        // Locked titles get field_22763 set to false.
        btn.field_22763 = unlocked;
        this.method_37063(btn);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        LeagueTheme.backdrop(context, field_22789, field_22790);
    }

    @Override
    protected void renderContent(class_332 context, int mouseX, int mouseY, float delta) {
        // Draws the backdrop first, then the cover, then the parent pass on top.
        method_25420(context, mouseX, mouseY, delta);

        JournalPage.TITLES.cover(context, field_22793, panelX, panelY, PANEL_W, PANEL_H);

        super.renderContent(context, mouseX, mouseY, delta);
    }
}
