// Stand-in for Minecraft's ClickableWidget (host, not rebuilt).
package net.minecraft;

/** A rectangular widget with a message, an optional tooltip, and active/visible flags. */
public abstract class class_339 implements class_364, class_4068 {
    protected int field_22758;
    protected int field_22759;
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    private final int x;
    private final int y;
    private class_2561 message;
    private class_7919 tooltip;
    private boolean hovered;
    private boolean focused;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    public int method_46426() { return x; }

    public int method_46427() { return y; }

    public int method_25368() { return field_22758; }

    public int method_25364() { return field_22759; }

    public class_2561 method_25369() { return message; }

    public void method_25355(class_2561 message) { this.message = message; }

    public void method_47400(class_7919 tooltip) { this.tooltip = tooltip; }

    public boolean method_49606() { return hovered; }

    @Override public boolean method_25370() { return focused; }

    @Override public void method_25365(boolean focused) { this.focused = focused; }

    /**
     * Draws a visible widget, noting whether the pointer is over it; a hovered or focused widget
     * offers its tooltip to the open screen.
     */
    @Override public final void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        hovered = context.method_58135(mouseX, mouseY) && inside(mouseX, mouseY);
        method_48579(context, mouseX, mouseY, delta);
        class_310 client = class_310.method_1551();
        if (tooltip != null && (hovered || focused) && client.field_1755 != null) {
            client.field_1755.method_47942(tooltip.method_47405(client), class_8001.field_41687, focused);
        }
    }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    /** Draws the message centred in the widget, inset by xMargin. */
    protected void method_49604(class_332 context, class_327 font, int xMargin, int color) {
        String text = font.method_27523(message.getString(), field_22758 - 2 * xMargin);
        context.method_51433(font, text, x + (field_22758 - font.method_1727(text)) / 2,
                y + (field_22759 - font.field_2000) / 2, color, true);
    }

    /** A left click on an active, visible widget under the pointer runs its click action. */
    @Override public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!field_22763 || !field_22764 || button != 0 || !inside(mouseX, mouseY)) return false;
        // No click sound plays here; Minecraft plays the button press sound before running the
        // click action.
        method_25348(mouseX, mouseY);
        return true;
    }

    @Override public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764 && inside(mouseX, mouseY);
    }

    protected void method_25348(double mouseX, double mouseY) {}

    private boolean inside(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
    }
}
