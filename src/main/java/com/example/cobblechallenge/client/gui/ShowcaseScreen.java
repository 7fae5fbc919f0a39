/*
 * Shows a player's showcase card as a fixed 302 by 218 card with a header, a face, a name, a
 * title, three pin rows and a hint line. All drawing happens in card coordinates, translated and
 * scaled so the card sits centred in the window. Mouse clicks undo the same translation and scale
 * to hit the close box. The screen does not pause the game.
 */
package com.example.cobblechallenge.client.gui;

import com.example.cobblechallenge.showcase.ShowcaseCard;

import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_7532;

public final class ShowcaseScreen extends class_437 {
    private static final int W = 302;
    private static final int H = 218;
    private static final int INK = 0xFF293836;
    private static final int SHELL = 0xFF303D42;
    private static final int PAPER = 0xFFF4EFDD;
    private static final int MINT = 0xFF9CE0BE;
    private static final class_2960 CAMP = class_2960.method_60655(
            "cobble_challenge", "textures/gui/weekly_camp.png");

    private final ShowcaseCard card;

    public ShowcaseScreen(ShowcaseCard card) {
        super(tr("title"));
        this.card = card;
    }

    private static class_2561 tr(String key, Object... args) {
        return class_2561.method_43469("cobble_challenge.showcase." + key, args);
    }

    /**
     * Fits the card within a 3 px margin, capped at 1.3. For example, at 640 by 360 the fits are
     * 2.10 and 1.62, so the result is 1.3. At 400 by 240 they are 1.30 and 1.07, so the result is
     * 1.07.
     */
    private float scale() {
        return Math.min(1.3F, Math.min((field_22789 - 6F) / W, (field_22790 - 6F) / H));
    }

    /**
     * Centres the card and truncates to whole pixels. For example, width 640 at scale 1.3 gives
     * (640 - 392.6) / 2, which is 123.
     */
    private int left() {
        return (int) ((field_22789 - W * scale()) / 2F);
    }

    private int top() {
        return (int) ((field_22790 - H * scale()) / 2F);
    }

    /**
     * Trims to max pixels using the plain string, so any styling on the text is not drawn.
     */
    private void txt(class_332 g, class_2561 text, int x, int y, int max, int color) {
        g.method_51433(field_22793, field_22793.method_27523(text.getString(), max), x, y, color, false);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        method_25420(g, mouseX, mouseY, partialTick);
        class_4587 matrices = g.method_51448();
        matrices.method_22903();
        matrices.method_46416(left(), top(), 0.0F);
        matrices.method_22905(scale(), scale(), 1.0F);
        g.method_25294(2, 3, W + 2, H + 3, 0x79000000);
        g.method_25294(0, 0, W, H, SHELL);
        g.method_25294(3, 3, W - 3, H - 3, PAPER);
        g.method_25294(4, 4, W - 4, 26, MINT);
        txt(g, field_22785, 13, 11, 240, INK);
        g.method_25294(W - 25, 7, W - 8, 23, SHELL);
        // This box matches the close region tested in the click handler.
        txt(g, class_2561.method_43470("×"), W - 19, 11, 12, 0xFFFFFFFF);
        g.method_25294(9, 31, W - 9, 96, 0xFFDED8BF);
        g.method_25293(CAMP, 11, 33, 100, 61, 52.0F, 0.0F, 72, 44, 128, 64);
        g.method_25294(39, 41, 83, 85, 0xFFEEE1B5);
        class_7532.method_44443(g, ShowcaseArt.face(card), 41, 43, 40);
        // A nested push scales only the name. Its 107 px limit applies before scaling, so it
        // covers about 166 px of the card.
        matrices.method_22903();
        matrices.method_46416(119.0F, 44.0F, 0.0F);
        matrices.method_22905(1.55F, 1.55F, 1.0F);
        txt(g, class_2561.method_43470(card.name()), 0, 0, 107, INK);
        matrices.method_22909();
        g.method_25294(119, 67, W - 17, 84, 0xFFD1E5CE);
        // A blank title falls back to the generic trainer label.
        txt(g, card.title().isBlank() ? tr("trainer") : class_2561.method_43470(card.title()),
                124, 72, 158, INK);
        // The three rows start at y 101, 131 and 161, each 27 px tall.
        for (int i = 0; i < 3; i++) {
            int y = 101 + i * 30;
            ShowcaseCard.Pin pin = card.pin(i);
            int number = card.score(i);
            g.method_25294(9, y, W - 9, y + 27, 0xFFDBD3BA);
            g.method_25294(10, y + 1, W - 10, y + 26, 0xFFF8F4E8);
            g.method_25293(ShowcaseArt.pin(pin), 14, y + 2, 23, 23, 0.0F, 0.0F, 16, 16, 16, 16);
            String key = pin.name().toLowerCase(Locale.ROOT);
            txt(g, tr(key), 42, y + 9, 111, INK);
            g.method_25294(156, y + 4, W - 15, y + 23, 0xFFD7E8D4);
            // The row key is the pin name in lower case. SEAL shows "none" when the score is 0 and
            // otherwise looks up seal.N. Other pins format "<key>.value" with the score.
            class_2561 value = pin == ShowcaseCard.Pin.SEAL
                    ? (number == 0 ? tr("none") : tr("seal." + number))
                    : tr(key + ".value", number);
            txt(g, value, 162, y + 9, 121, INK);
        }
        // Compares the local player's UUID with the card owner, and treats a missing player as a
        // visitor.
        boolean owner = field_22787.field_1724 != null
                && field_22787.field_1724.method_5667().equals(card.owner());
        txt(g, tr(owner ? "owner_hint" : "visitor_hint"), 12, 199, W - 24, 0xFF485C55);
        matrices.method_22909();
    }

    @Override
    public boolean method_25402(double x, double y, int button) {
        // Inverts the draw transform. For example, with scale 1.3 and left 123, a click at x 490
        // gives dx of about 282, inside the 277 to 294 band.
        double dx = (x - left()) / scale();
        double dy = (y - top()) / scale();
        // Close button in the top-right corner of the card
        if (button == 0 && dx >= W - 25 && dx <= W - 8 && dy >= 7 && dy <= 23) {
            method_25419();
            return true;
        }
        return super.method_25402(x, y, button);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
