/*
 * Extends the vanilla button through a private constructor fed by a Builder. The Builder collects
 * label, action, bounds, tooltip and the primary and selected flags before build creates the
 * widget. method_48579 replaces the drawing: it passes the bounds and state to LeagueTheme.button,
 * then draws the label in a colour taken from the same state. Screens that disable a button after
 * build, such as the shop's current tab, rely on selected to keep it looking active.
 */
package com.example.cobblechallenge.client.gui;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_7919;

/**
 * The league's squared button, drawn with {@link LeagueTheme#button}. Built like a vanilla button:
 * {@code create(label, onPress).dimensions(x, y, w, h).build()}.
 */
public class NeonButtonWidget extends class_4185 {
    private final boolean primary;
    private final boolean selected;

    private NeonButtonWidget(Builder builder) {
        super(builder.x, builder.y, builder.width, builder.height, builder.label, builder.onPress,
                field_40754);
        primary = builder.primary;
        selected = builder.selected;
        // The tooltip is optional; without one, none is set.
        if (builder.tooltip != null) method_47400(builder.tooltip);
    }

    public static Builder create(class_2561 label, class_4185.class_4241 onPress) {
        return new Builder(label, onPress);
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        // A selected button (the current tab) stays lit even when the screen disables it.
        boolean enabled = field_22763 || selected;
        // Highlighted when selected, or when enabled and hovered or focused; a disabled,
        // unselected button is never highlighted.
        LeagueTheme.button(context, method_46426(), method_46427(), field_22758, field_22759, enabled,
                selected || field_22763 && (method_49606() || method_25370()), primary);
        // Label colour: cyan when selected, the text colour when enabled, muted otherwise.
        method_49604(context, class_310.method_1551().field_1772, 4,
                selected ? LeagueTheme.CYAN : field_22763 ? LeagueTheme.TEXT : LeagueTheme.MUTED);
    }

    public static final class Builder {
        private final class_2561 label;
        private final class_4185.class_4241 onPress;
        /**
         * Width and height default to 150 by 20 if dimensions is never called, and x and y default
         * to 0.
         */
        private int x, y, width = 150, height = 20;
        private boolean primary, selected;
        private class_7919 tooltip;

        private Builder(class_2561 label, class_4185.class_4241 onPress) {
            this.label = label;
            this.onPress = onPress;
        }

        public Builder dimensions(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /** Accent bar on the left, for the screen's main action. */
        public Builder primary() {
            primary = true;
            return this;
        }

        /**
         * Marks the current choice: it is always drawn lit, with a cyan label, even when disabled.
         */
        public Builder selected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public Builder tooltip(class_7919 tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public NeonButtonWidget build() {
            return new NeonButtonWidget(this);
        }
    }
}
