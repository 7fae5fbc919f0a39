/*
 * Shows a trainer's progression as a centered 500x316 passport with three tabs: badges,
 * milestones, and stats with rivals. The constructor parses the server's JSON view and validates
 * its progress before anything is drawn. Layout places the tab buttons and the bottom action
 * buttons relative to the panel origin (x, y). Rendering switches on the tab index, drawing every
 * text through the helper that clips each string to a maximum width. It then calls the parent
 * renderer, which draws the widgets over the page.
 */
package com.example.cobblechallenge.client.gui;

import com.example.cobblechallenge.client.FeatureClientRequests;
import com.example.cobblechallenge.logic.ProgressionManager;
import com.example.cobblechallenge.logic.TrainerProgress;
import com.google.gson.Gson;

import java.util.stream.Stream;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;

public final class PassportScreen extends LeagueScreen {
    private final ProgressionManager.View view;
    private final TrainerProgress data;
    /**
     * Top-left corner of the panel in body coordinates, and the selected tab index 0, 1 or 2.
     */
    private int x, y, tab;
    private static final int W = 500, H = 316;

    @Override ArenaKit.Tab tab() { return ArenaKit.Tab.PASSPORT; }

    /**
     * Ten ribbon textures; index i goes with badge i, shown as level (i + 1) * 10.
     */
    private static final class_2960[] RIBBONS = Stream.of("ability", "ability_double",
            "ability_great", "battle_winning", "battler_skillful", "battle_tree_great",
            "battler_expert", "battle_royal_master", "battle_tower_master", "champion")
            .map(id -> class_2960.method_60655("cobblemon", "textures/gui/mark/ribbon_" + id + ".png"))
            .toArray(class_2960[]::new);

    public PassportScreen(String json) {
        super(class_2561.method_43470("Trainer Passport"));
        view = new Gson().fromJson(json, ProgressionManager.View.class);
        data = view.progress();
        // Validated once here, before layout or rendering reads the badge, seal and rival data.
        data.validate();
    }

    @Override protected void method_25426() {
        super.method_25426();
        // Example: a docked 540x340 body gives x = 20 and y = 12.
        x = (field_22789 - W) / 2; y = (field_22790 - H) / 2;
        String[] tabs = {"Badge album", "Milestones", "Stats & rivals"};
        for (int i = 0; i < tabs.length; i++) {
            final int selected = i;
            // Tabs start 157 apart and are 153 wide, at offsets 16, 173 and 330, so the last ends
            // at 483 inside the 500-wide panel. selected(tab == i) is evaluated only when the
            // buttons are built, so the click handler triggers a rebuild after changing tab.
            method_37063(NeonButtonWidget.create(class_2561.method_43470(tabs[i]),
                    button -> { tab = selected; method_41843(); })
                    .selected(tab == i).dimensions(x + 16 + i * 157, y + 51, 153, 22).build());
        }
        // Action buttons share the bottom row at y + H - 32, which is 284 below the top edge.
        method_37063(NeonButtonWidget.create(class_2561.method_43470("Last battle report"),
                button -> FeatureClientRequests.send("recap", "", ""))
                .dimensions(x + 16, y + H - 32, 130, 22).build());
        method_37063(NeonButtonWidget.create(class_2561.method_43470("Choose title"),
                button -> field_22787.method_1507(new TitleScreen(view.preferred(), view.titles())))
                .dimensions(x + 154, y + H - 32, 115, 22).build());
        method_37063(NeonButtonWidget.create(class_2561.method_43470("Close"), button -> method_25419())
                .dimensions(x + W - 96, y + H - 32, 80, 22).build());
    }

    /**
     * Trims the string to max pixels before drawing it at an offset from the panel corner.
     */
    private void text(class_332 context, String value, int dx, int dy, int color, int max) {
        context.method_51433(field_22793, field_22793.method_27523(value, max), x + dx, y + dy,
                color, false);
    }

    @Override protected void renderContent(class_332 context, int mouseX, int mouseY, float delta) {
        // Paints the backdrop itself, because the parent content renderer draws only the rail and
        // the widgets.
        method_25420(context, mouseX, mouseY, delta);
        JournalPage.PASSPORT.cover(context, field_22793, x, y, W, H);
        if (tab == 0) {
            for (int i = 0; i < 10; i++) {
                // Five columns 94 apart and two rows 78 apart; i = 7 gives column 2 and row 1, so
                // bx = 206 and by = 164.
                int bx = 18 + (i % 5) * 94, by = 86 + (i / 5) * 78;
                // Five or more wins counts as mastered, one to four as unlocked, and zero as
                // locked with the muted colour.
                int color = data.badges[i] >= 5 ? 0xFF80531E :
                        data.badges[i] > 0 ? 0xFF276449 : JournalPage.MUTED;
                JournalPage.sheet(context, x + bx, y + by, 88, 68);
                context.method_25293(RIBBONS[i], x + bx + 61, y + by + 3, 24, 24, 0.0F, 0.0F,
                        32, 32, 32, 32);
                text(context, "Lv " + (i + 1) * 10, bx + 5, by + 8, JournalPage.INK, 54);
                text(context, data.badges[i] >= 5 ? "MASTERED" :
                        data.badges[i] > 0 ? "UNLOCKED" : "LOCKED", bx + 5, by + 28, color, 78);
                // Bit i of signatureSeals marks a seal for badge i; if it is set, the seal text
                // replaces the win count.
                text(context, (data.signatureSeals & (1 << i)) != 0 ? "Signature seal" :
                        data.badges[i] + " wins", bx + 5, by + 43, JournalPage.INK, 78);
                // Wins are capped at 5 before dividing, so 3 wins fills 0.6 of the bar and 8 wins
                // fills it completely.
                LeagueTheme.progress(context, x + bx + 5, y + by + 58, 78,
                        Math.min(5, data.badges[i]) / 5D, color);
            }
            text(context, "1 win unlocks a badge / 5 wins masters it. Standard and co-op count.",
                    18, 250, LeagueTheme.MUTED, 464);
            // The latest-week suffix is added only when lastStampWeek is non-empty.
            text(context, "Community stamps: " + data.communityStamps + (data.lastStampWeek.isEmpty()
                    ? "" : "  |  Latest: " + data.lastStampWeek), 18, 266, JournalPage.INK, 464);
        } else if (tab == 1) {
            int row = 0;
            for (TrainerProgress.Exploit exploit : TrainerProgress.Exploit.values()) {
                // Rows are 34 pixels apart starting at 84, one per Exploit constant, so the row
                // count follows the enum's size.
                int by = 84 + row++ * 34;
                boolean open = exploit.unlocked(data);
                JournalPage.sheet(context, x + 16, y + by, 468, 31);
                context.method_25294(x + 16, y + by, x + 19, y + by + 31, open ? ArenaKit.MINT : JournalPage.SOFT);
                text(context, (open ? "[UNLOCKED] " : "[LOCKED] ") + exploit.label,
                        24, by + 3, open ? 0xFF286C4A : JournalPage.INK, 345);
                // The shown progress is capped at the target, so overshoot reads as target /
                // target.
                text(context, Math.min(exploit.target, exploit.progress(data)) + " / " + exploit.target,
                        400, by + 3, JournalPage.INK, 75);
                text(context, exploit.description, 24, by + 16, JournalPage.MUTED, 452);
            }
            text(context, "These titles are permanent. Ranking and streak titles keep their old rules.",
                    18, 260, LeagueTheme.MUTED, 464);
        } else {
            JournalPage.sheet(context, x + 16, y + 81, 468, 60);
            JournalPage.REPORT.art(context, x + 18, y + 83, 112, 56);
            text(context, "Victories: " + data.wins + "   /   Defeats: " + data.losses,
                    138, 88, JournalPage.INK, 345);
            text(context, "Draft wins: " + data.draftWins + "   /   Best Spire floor: " +
                            data.bestFloor, 138, 106, JournalPage.INK, 345);
            text(context, "Clean wins: " + data.cleanWins + "   /   Rivalries settled: " +
                            data.revengeWins, 138, 124, JournalPage.INK, 345);
            text(context, "YOUR RIVALS — rematches are always optional", 18, 152, LeagueTheme.GOLD, 464);
            for (int i = 0; i < 10; i++) {
                // Same five-by-two grid as the badges, 24 pixels per row; rivals are highlighted
                // in amber.
                text(context, "Lv " + (i + 1) * 10 + (data.rivals[i] ? " / RIVAL" : " / -"),
                        18 + (i % 5) * 94, 176 + (i / 5) * 24,
                        data.rivals[i] ? LeagueTheme.AMBER : LeagueTheme.MUTED, 90);
            }
            text(context, "Rivals are shared by level, not individual NPC clones. No penalty or extra points.",
                    18, 238, LeagueTheme.MUTED, 464);
            text(context, "Progress is tracked from this update onward, not reconstructed from old battles.",
                    18, 256, LeagueTheme.MUTED, 464);
        }
        // Called last so the buttons and rail draw over the page content.
        super.renderContent(context, mouseX, mouseY, delta);
    }
}
