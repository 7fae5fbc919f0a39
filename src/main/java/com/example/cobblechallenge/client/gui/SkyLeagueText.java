/*
 * Two text helpers for the Spire screen: font returns a bold copy of a text, and centered draws
 * text scaled down to fit a box, about the box's centre.
 */
package com.example.cobblechallenge.client.gui;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/** Text of the sky-theme Spire screen: bold lettering, centred in a box and shrunk to fit. */
public final class SkyLeagueText {
    private SkyLeagueText() {}

    /** A bold copy; the original text is left unchanged. */
    public static class_2561 font(class_2561 text) {
        return text.method_27661().method_27692(class_124.field_1067);
    }

    /**
     * Draws text centred in the box at the given scale, or smaller when it would not fit the box's
     * width or height. Empty text draws nothing.
     */
    public static void centered(class_332 context, class_327 font, class_2561 text,
                                SpireLayout.Box box, int color, float scale) {
        int width = font.method_27525(text);
        if (width <= 0 || box.width() <= 0 || box.height() <= 0) return;
        // Uses the smallest of the requested scale and the width and height ratios, so text never
        // grows beyond scale. Example: 200 px text in a 100 px box at scale 1 draws at 0.5.
        float fit = Math.min(scale, Math.min(box.width() / (float) width, box.height() / (float) font.field_2000));
        class_4587 matrices = context.method_51448();
        // The push and the pop in finally bracket the translate and scale, so later drawing is
        // unaffected even if drawing throws.
        matrices.method_22903();
        try {
            matrices.method_46416(box.x() + box.width() / 2f, box.y() + box.height() / 2f, 0.0F);
            matrices.method_22905(fit, fit, 1.0F);
            // Drawn about the origin, which the translate moved to the box centre, so scaling
            // keeps the text centred.
            context.method_51439(font, text, -width / 2, -font.field_2000 / 2, color, false);
        } finally {
            matrices.method_22909();
        }
    }
}
