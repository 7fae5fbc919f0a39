/*
 * Shared drawing kit for the league screens, laid out as a fixed 528 by 320 area whose left BODY
 * pixels hold a navigation rail and whose remainder holds the main panel with a logo header. frame
 * and rail paint the two backgrounds. tabs builds one icon Button per Tab and passes each to the
 * caller's add consumer. Button and Switch replace the default widget rendering with the palette
 * constants defined here, and Switch keeps its own on/off state and reports each toggle to a
 * caller-supplied consumer.
 */
package com.example.cobblechallenge.client.gui;

import com.example.cobblechallenge.client.ClientShopState;
import com.example.cobblechallenge.client.sound.ShopMusicManager;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_7919;

final class ArenaKit {
    /**
     * Panel width and height from the given origin; frame adds a shadow that reaches 2 pixels past
     * W and 3 past H.
     */
    static final int W = 528;
    static final int H = 320;
    /**
     * Horizontal split between rail and main panel: frame's border starts 2 pixels before it and
     * the rail stops 4 pixels short of it.
     */
    static final int BODY = 109;
    /**
     * Palette colors are ARGB with an opaque alpha byte; Button and Switch mix these with a few
     * inline shades.
     */
    static final int INK = 0xFF253431;
    static final int SHELL = 0xFF303A40;
    static final int EDGE = 0xFF182127;
    static final int PAPER = 0xFFF3EFDF;
    static final int MUTED = 0xFF53645D;
    static final int MINT = 0xFF98E5BC;
    static final int WHITE = 0xFFF7F7ED;
    /**
     * Ball texture drawn as a 16 by 16 image in both the header logo and the rail.
     */
    static final class_2960 BALL =
            class_2960.method_60655("cobblemon", "textures/item/poke_balls/poke_ball.png");

    /**
     * Declaration order fixes each tab's vertical slot in tabs, so reordering constants moves the
     * buttons; item is the icon drawn on the tab button.
     */
    enum Tab {
        ARENA(class_1802.field_8371), SHOP(class_1802.field_8687), RANKINGS(class_1802.field_8862),
        MISSIONS(class_1802.field_8674), WEEKLY(class_1802.field_8557), HISTORY(class_1802.field_8529),
        FRONTS(class_1802.field_8802), PASSPORT(class_1802.field_8448), RECAP(class_1802.field_8895);

        final class_1792 item;
        Tab(class_1792 item) { this.item = item; }
        /**
         * Lower-case name feeds the translation key, e.g. SHOP becomes cobble_challenge.arena.shop
         * through tr.
         */
        String key() { return name().toLowerCase(Locale.ROOT); }
    }

    private ArenaKit() {}

    /**
     * Prefixes every key with cobble_challenge.arena. and hands args to the translatable text's
     * placeholders.
     */
    static class_2561 tr(String key, Object... args) {
        return class_2561.method_43469("cobble_challenge.arena." + key, args);
    }

    static void frame(class_332 graphics, class_327 font, int x, int y) {
        // Shadow is the frame rectangle shifted right and down, filled with Integer.MIN_VALUE,
        // which as ARGB is half-transparent black; it is drawn first so the border covers all but
        // its offset edges.
        graphics.method_25294(x + BODY, y + 3, x + W + 2, y + H + 3, Integer.MIN_VALUE);
        graphics.method_25294(x + BODY - 2, y, x + W, y + H, EDGE);
        // 30-pixel header band, with a one-pixel green rule on its last row at y + 29.
        graphics.method_25294(x + BODY, y + 2, x + W - 2, y + 30, SHELL);
        graphics.method_25294(x + BODY, y + 29, x + W - 2, y + 30, 0xFF608C79);
        int logoWidth = font.method_1727("Cobblemon Challenger");
        // Centers ball plus text over the span BODY..W: the group is 20 pixels of ball and gap
        // followed by logoWidth of text, so start = x + (655 - logoWidth) / 2; a logo 111 wide
        // starts at x + 272 with the ball at x + 252.
        int start = x + (BODY + W - logoWidth + 18) / 2;
        graphics.method_25293(BALL, start - 20, y + 6, 16, 16, 0.0F, 0.0F, 16, 16, 16, 16);
        graphics.method_51433(font, "Cobblemon", start, y + 11, WHITE, false);
        // Second word is offset by the width of Cobblemon plus a space, so the two colors read as
        // one phrase.
        graphics.method_51433(font, "Challenger", start + font.method_1727("Cobblemon "),
                y + 11, MINT, false);
    }

    static void rail(class_332 graphics, class_327 font, int x, int y) {
        // Rail spans from x + 1 to x + BODY - 4, a border with a 2-pixel inset fill, leaving a gap
        // before the frame.
        graphics.method_25294(x + 1, y, x + BODY - 4, y + H, EDGE);
        graphics.method_25294(x + 3, y + 2, x + BODY - 6, y + H - 2, SHELL);
        graphics.method_25293(BALL, x + 10, y + 10, 16, 16, 0.0F, 0.0F, 16, 16, 16, 16);
        graphics.method_51433(font, "League", x + 31, y + 14, MINT, false);
        graphics.method_25294(x + 6, y + 31, x + BODY - 9, y + 32, 0xFF608C79);
    }

    static void tabs(int x, int y, Tab current, Consumer<Tab> navigate, boolean hasTrainer,
            boolean shopAccess, boolean busy, Consumer<Button> add) {
        // Slots are 29 pixels apart with 25-pixel buttons, leaving a 4-pixel gap; the ninth tab
        // (ordinal 8) sits at y + 271 and ends at y + 296, inside H.
        for (Tab tab : Tab.values()) {
            Button button = new Button(x + 5, y + 39 + tab.ordinal() * 29, 97, 25, tr(tab.key()),
                    pressed -> navigate.accept(tab), tab == current, tab.item);
            // A tab is clickable only when not busy and not current; ARENA also needs a trainer,
            // and SHOP needs both shop access and the client-side shop flag. The current tab stays
            // inactive but is drawn highlighted.
            button.field_22763 = !busy && tab != current && (tab != Tab.ARENA || hasTrainer)
                    && (tab != Tab.SHOP || (shopAccess && ClientShopState.enableShop));
            add.accept(button);
        }
    }

    static void center(class_332 graphics, class_327 font, class_2561 label, int centerX, int y,
            int width, int color) {
        // Text is trimmed to width before it is measured, so an overlong label is cut off instead
        // of spilling past both edges.
        String text = font.method_27523(label.getString(), width);
        graphics.method_51433(font, text, centerX - font.method_1727(text) / 2, y, color, false);
    }

    static class Button extends class_4185 {
        private final class_1799 icon;
        private final boolean highlighted;
        Button(int x, int y, int width, int height, class_2561 label, class_4185.class_4241 action,
                boolean highlighted, class_1792 item) {
            super(x, y, width, height, label, action, field_40754);
            this.highlighted = highlighted;
            // A null item yields the empty stack, which makes rendering fall back to centered text
            // with no icon.
            icon = item == null ? class_1799.field_8037 : new class_1799(item);
            // Tooltip repeats the full label, which still shows text that the drawn label trims
            // away.
            method_47400(class_7919.method_47407(label));
        }
        @Override protected void method_48579(class_332 graphics, int mouseX, int mouseY,
                float delta) {
            class_327 font = class_310.method_1551().field_1772;
            // Hover or focus only counts as hot on an active button, so inactive tabs never light
            // up.
            boolean hot = field_22763 && (method_49606() || method_25370());
            int left = method_46426();
            int top = method_46427();
            graphics.method_25294(left, top, left + field_22758, top + field_22759, hot ? WHITE : EDGE);
            // Fill priority runs highlighted, then hot, then active, then inactive.
            graphics.method_25294(left + 1, top + 1, left + field_22758 - 1, top + field_22759 - 1,
                    highlighted ? MINT : hot ? 0xFF50625E : field_22763 ? 0xFF414B50 : 0xFF353C40);
            graphics.method_25294(left + 2, top + 1, left + field_22758 - 2, top + 2,
                    highlighted ? 0xFFC3F7DA : 0xFF677171);
            int color = highlighted ? INK : field_22763 ? WHITE : 0xFFA9B4B0;
            if (icon.method_7960()) {
                center(graphics, font, method_25369(), left + field_22758 / 2,
                        top + (field_22759 - font.field_2000) / 2, field_22758 - 6, color);
            } else {
                // Icon sits 5 pixels in and text starts at 25, trimmed to width - 27 so it ends 2
                // pixels before the right edge.
                graphics.method_51427(icon, left + 5, top + (field_22759 - 16) / 2);
                graphics.method_51433(font, font.method_27523(method_25369().getString(), field_22758 - 27),
                        left + 25, top + (field_22759 - font.field_2000) / 2, color, false);
            }
        }
    }

    static final class Switch extends class_4185 {
        private boolean state;
        private final Consumer<Boolean> change;
        private final class_2561 label;
        private final class_1799 icon;

        Switch(int x, int y, int width, int height, class_2561 label, int index, boolean state,
                Consumer<Boolean> change) {
            // Press action is a no-op because the overridden press handler below does the toggling
            // itself.
            super(x, y, width, height, label, b -> {}, field_40754);
            this.label = label;
            this.state = state;
            this.change = change;
            // Index 0, 1 and 2 pick distinct icons; any other index, negatives included, falls
            // through to the last one.
            icon = new class_1799(index == 0 ? class_1802.field_8137 : index == 1 ? class_1802.field_27063
                    : index == 2 ? class_1802.field_8287 : class_1802.field_8371);
            refreshLabel();
        }

        private void refreshLabel() {
            // Copies the base label before appending, so label itself never gathers suffixes
            // across toggles.
            method_25355(label.method_27661().method_27693(state ? ": ON" : ": OFF"));
            method_47400(class_7919.method_47407(method_25369()));
        }

        /**
         * Flips state, then gives the consumer the new value, then rebuilds label and tooltip to
         * match, then plays the click.
         */
        @Override public void method_25306() {
            state = !state;
            change.accept(state);
            refreshLabel();
            ShopMusicManager.playClick();
        }

        @Override protected void method_48579(class_332 graphics, int mouseX, int mouseY,
                float delta) {
            class_327 font = class_310.method_1551().field_1772;
            int left = method_46426();
            int top = method_46427();
            int middle = top + field_22759 / 2;
            // Under 160 pixels wide the icon is dropped and the text moves from 33 to 5 pixels in.
            boolean wideEnough = field_22758 >= 160;
            boolean focused = method_49606() || method_25370();
            graphics.method_25294(left, top, left + field_22758, top + field_22759, focused ? INK : 0xFFB2B6A5);
            graphics.method_25294(left + 1, top + 1, left + field_22758 - 1, top + field_22759 - 1,
                    focused ? 0xFFE2EEDC : 0xFFE9E5D7);
            if (wideEnough) {
                graphics.method_51427(icon, left + 8, middle - 8);
            }
            int textLeft = left + (wideEnough ? 33 : 5);
            // Draws the bare label without the ON/OFF suffix because the track shows the state; 24
            // pixels are kept for the track, so a 200-wide switch leaves 200 - 33 - 24 = 143
            // pixels of text.
            String shown = font.method_27523(label.getString(), field_22758 - (textLeft - left) - 24);
            graphics.method_51433(font, shown, textLeft, middle - font.field_2000 / 2,
                    INK, false);
            // Track runs from width - 23 to width - 4; the 8-pixel knob sits at width - 13 when on
            // (right end) and at width - 22 when off (left end).
            int trackLeft = left + field_22758 - 23;
            graphics.method_25294(trackLeft, middle - 5, left + field_22758 - 4, middle + 5,
                    state ? 0xFF43815F : 0xFF6A716D);
            int knobLeft = left + field_22758 - (state ? 13 : 22);
            graphics.method_25294(knobLeft, middle - 4, knobLeft + 8, middle + 4,
                    state ? MINT : WHITE);
        }
    }
}
