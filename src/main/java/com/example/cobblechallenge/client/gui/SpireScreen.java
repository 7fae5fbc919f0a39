/*
 * Shows the sky-themed Infinite Spire panel for one NPC from a fixed snapshot of run state.
 * method_25426 builds a SpireLayout from field_22789 and field_22790 and adds one button per
 * layout control. renderContent paints the backdrop, the floor counters, and either a perk prompt
 * or a five-floor track, all from that same snapshot. Every control goes through activate.
 */
package com.example.cobblechallenge.client.gui;

import com.example.cobblechallenge.network.SpireActionPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_7919;

public class SpireScreen extends LeagueScreen {
    private static final class_2960 BACKDROP = class_2960.method_60655("cobble_challenge", "textures/gui/sky_league/spire-clean-v1.png");
    private static final int INK = 0xFF132B4C;
    private static final int MUTED = 0xFF263F59;

    /**
     * Picks the variant from the stored theme preference. When no preference file exists, or it
     * cannot be read, SpireThemeChoice.relay() is true, so the relay screen opens.
     */
    public static LeagueScreen open(boolean hasActiveRun, int currentFloor, int bestFloor, int npcEntityId, boolean perkPending) {
        return SpireThemeChoice.relay()
                ? new RelaySpireScreen(hasActiveRun, currentFloor, bestFloor, npcEntityId, perkPending)
                : new SpireScreen(hasActiveRun, currentFloor, bestFloor, npcEntityId, perkPending);
    }

    /**
     * CLOSE is the only action that sends nothing to the server. Every action, CLOSE included,
     * ends by calling method_25419 on the given screen.
     */
    static void activate(LeagueScreen screen, String action, int npcEntityId) {
        if (!action.equals("CLOSE")) ClientPlayNetworking.send(new SpireActionPayload(action, npcEntityId));
        screen.method_25419();
    }

    private final boolean hasActiveRun;
    private final boolean perkPending;
    private final int currentFloor;
    private final int bestFloor;
    private final int npcEntityId;
    /**
     * Stays null until method_25426 runs. renderContent reads it without a check, so rendering
     * depends on init having run first.
     */
    private SpireLayout layout;

    public SpireScreen(boolean hasActiveRun,
                       int currentFloor,
                       int bestFloor,
                       int npcEntityId,
                       boolean perkPending) {
        super(class_2561.method_43470("Infinite Spire"));
        this.hasActiveRun = hasActiveRun;
        this.currentFloor = currentFloor;
        this.bestFloor = bestFloor;
        this.npcEntityId = npcEntityId;
        this.perkPending = perkPending;
    }

    /**
     * Prefixes the key, so tr("abandon") looks up "cobble_challenge.spire.abandon" with the given
     * arguments, then applies the SkyLeagueText font.
     */
    private static class_2561 tr(String key, Object... args) {
        return SkyLeagueText.font(class_2561.method_43469("cobble_challenge.spire." + key, args));
    }

    private static class_2561 label(String value) {
        return SkyLeagueText.font(class_2561.method_43470(value));
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        layout = SpireLayout.centered(field_22789, field_22790);
        // Saves the relay choice before swapping screens, so later calls to open also pick the
        // relay variant. The new screen gets the same run snapshot and NPC id.
        method_37063(NeonButtonWidget.create(tr("use_relay"), button -> {
            SpireThemeChoice.select(true);
            field_22787.method_1507(new RelaySpireScreen(hasActiveRun, currentFloor, bestFloor, npcEntityId, perkPending));
        }).dimensions(layout.x() + 270, layout.y() + 8, 124, 18).build());
        for (SpireLayout.Control control : layout.controls(hasActiveRun, perkPending)) {
            // Any action without its own case gets the close label, and CLOSE is one of these.
            // START reads continue or begin depending on hasActiveRun.
            class_2561 label = switch (control.action()) {
                case "START" -> tr(hasActiveRun ? "continue" : "begin");
                case "ABANDON" -> tr("abandon");
                case "PERK_REST" -> tr("rest");
                case "PERK_RECOVERY" -> tr("recovery");
                case "PERK_RISK" -> tr("risk");
                default -> tr("close");
            };
            var widget = new SkyLeagueButton(control, label,
                    button -> activate(this, control.action(), npcEntityId));
            if (control.action().startsWith("PERK_")) {
                widget.method_47400(class_7919.method_47407(label));
            }
            method_37063(widget);
        }
    }

    private void centered(class_332 ctx, class_2561 text,
                          SpireLayout.Box box, int color, float scale) {
        SkyLeagueText.centered(ctx, field_22793, text, box, color, scale);
    }

    @Override
    protected void renderContent(class_332 ctx,
                                        int mouseX,
                                        int mouseY,
                                        float deltaTicks) {
        method_25420(ctx, mouseX, mouseY, deltaTicks);
        int x = layout.x();
        int y = layout.y();
        // Scales the whole 1536 by 1024 texture into the SpireLayout.W by SpireLayout.H panel at
        // the layout origin.
        ctx.method_25293(BACKDROP, x, y, SpireLayout.W, SpireLayout.H, 0.0F, 0.0F, 1536, 1024, 1536, 1024);

        centered(ctx, label("INFINITE"), layout.titleLine(0), INK, 1.25f);
        centered(ctx, label("SPIRE"), layout.titleLine(1), INK, 1.25f);
        centered(ctx, tr("floor"), layout.floorTitle(), MUTED, 1.0f);
        // With no active run the counter always shows 1. With an active run, a floor of 0 or below
        // is raised to 1. The record below is clamped so that a negative bestFloor reads 0.
        centered(ctx, label(Integer.toString(hasActiveRun ? Math.max(1, currentFloor) : 1)),
                layout.floorScore(), INK, 2.5f);
        centered(ctx, tr(hasActiveRun ? "ongoing" : "new_run"),
                layout.runStatus(), MUTED, 1.0f);
        centered(ctx, tr("record"), layout.recordTitle(), INK, 1.0f);
        centered(ctx, label(Integer.toString(Math.max(0, bestFloor))),
                layout.recordScore(), INK, 2.5f);
        centered(ctx, tr("cleared"), layout.recordUnit(), MUTED, 1.0f);

        // A pending perk replaces the boss preview, the track and the rule lines with a single
        // prompt.
        if (perkPending) {
            centered(ctx, tr("choose_perk"), layout.perkTitle(), INK, 1.0f);
        } else {
            centered(ctx, tr("next_boss", SpireLayout.nextBoss(currentFloor)),
                    layout.bossTitle(), INK, 1.1f);
            long first = SpireLayout.firstFloor(currentFloor);
            ctx.method_25294(x + 47, y + 248, x + 255, y + 249, 0xFFB18B50);
            for (int i = 0; i < 5; i++) {
                long floor = first + i;
                SpireLayout.Box marker = layout.floorMarker(i);
                // State 2 marks the current floor, 1 a floor already passed in an active run, and
                // 0 the rest. For a window starting at 6 with currentFloor 7 and a run active,
                // floors 6 to 10 get 1, 2, 0, 0, 0. The current-floor test uses max(1,
                // currentFloor), so a floor of 0 still highlights floor 1.
                int state = floor == Math.max(1, currentFloor) ? 2
                        : floor < currentFloor && hasActiveRun ? 1 : 0;
                SkyLeagueButton.surface(ctx, marker.x(), marker.y(),
                        marker.width(), marker.height(), state);
                // The number is inset 5 pixels from each side and 4 from top and bottom. It is
                // white on both highlighted states and INK on plain markers.
                centered(ctx, label(Long.toString(floor)),
                        new SpireLayout.Box(marker.x() + 5, marker.y() + 4,
                                marker.width() - 10, marker.height() - 8),
                        state == 0 ? INK : 0xFFFFFFFF, 1.2f);
                if (i == 4) {
                    centered(ctx, label("BOSS"),
                            layout.bossCaption(), 0xFF84272B, 1.0f);
                }
            }
            centered(ctx, tr("bag_rule"), layout.rulesLine(0), MUTED, 1.0f);
            centered(ctx, tr(hasActiveRun ? "healing_rule" : "initial_healing_rule"),
                    layout.rulesLine(1), MUTED, 1.0f);
        }
        // The parent's content pass runs after the panel is painted, so whatever it draws lands on
        // top.
        super.renderContent(ctx, mouseX, mouseY, deltaTicks);
    }

}
