/*
 * Keeps one HUD banner in static fields that every caller shares. show sets the text, the gold
 * flag and the remaining ticks. clientTick counts the ticks down and drops the text at zero. The
 * callback added by register draws whatever current returns on each frame, so nothing appears
 * until register has been called.
 */
package com.example.cobblechallenge.client;

import com.example.cobblechallenge.client.gui.LeagueTheme;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * The server-wide announcement banner on the HUD. One message at a time: a new one replaces the
 * old and restarts its countdown, which runs in client ticks.
 */
public final class AnnouncementOverlay {
    private static String message;
    private static boolean gold;
    private static int ticksLeft;

    private AnnouncementOverlay() {}

    public static void register() {
        HudRenderCallback.EVENT.register((context, tickCounter) -> render(context));
    }

    /** A duration of 0 or less shows nothing. */
    public static void show(String text, boolean isGold, int durationTicks) {
        // A non-positive duration clears the text at once, so clientTick never has to remove it.
        message = durationTicks > 0 ? text : null;
        gold = isGold;
        // Clamped so that a negative duration leaves the count at 0, where clientTick does
        // nothing.
        ticksLeft = Math.max(0, durationTicks);
    }

    /** Counts down; the banner is gone once its duration has passed. */
    public static void clientTick() {
        // Pre-decrement: with a duration of 3 the message survives the first two calls and is
        // cleared on the third, when the count reaches 0. A count already at 0 is left alone.
        if (ticksLeft > 0 && --ticksLeft == 0) message = null;
    }

    public static void clear() {
        // Both fields are reset, so a later clientTick cannot act on a stale count.
        message = null;
        ticksLeft = 0;
    }

    /** The message on the HUD now, or null. */
    static String current() {
        return message;
    }

    private static void render(class_332 context) {
        String text = current();
        if (text == null) return;
        class_327 font = class_310.method_1551().field_1772;
        int width = context.method_51421();
        // Trimmed to the window less a 20 px margin each side, centred a quarter of the way down.
        text = font.method_27523(text, width - 40);
        // Half the box width is half the trimmed text's width plus 8 px of padding, so a 100 px
        // text gets a 116 px box centred on the window.
        int half = font.method_1727(text) / 2 + 8;
        int y = context.method_51443() / 4;
        // The box runs from 6 px above the text's y to 14 px below it, and the next call draws a 1
        // px accent line along its bottom edge.
        context.method_25294(width / 2 - half, y - 6, width / 2 + half, y + 14, 0xC0000000);
        context.method_25294(width / 2 - half, y + 13, width / 2 + half, y + 14,
                gold ? LeagueTheme.GOLD : LeagueTheme.CYAN);
        context.method_25300(font, text, width / 2, y, gold ? LeagueTheme.GOLD : LeagueTheme.TEXT);
    }
}
