// Stand-in for Minecraft's Screen (host, not rebuilt).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen: a title, child widgets built by init, drawing, and pointer and key input passed to
 * the children. Escape closes it.
 */
public abstract class class_437 implements class_364, class_4068 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focused;
    private boolean dragging;
    private List<class_5481> tooltip;
    private class_8000 tooltipPositioner;

    protected class_437(class_2561 title) { this.field_22785 = title; }

    public class_2561 method_25440() { return field_22785; }

    /** Opens the screen on a client window of the given size: builds its widgets afresh. */
    public final void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        method_41843();
    }

    protected void method_25426() {}

    protected void method_41843() {
        method_37067();
        method_25426();
    }

    protected <T extends class_364 & class_4068> T method_37063(T widget) {
        drawables.add(widget);
        children.add(widget);
        return widget;
    }

    protected void method_37067() {
        drawables.clear();
        children.clear();
        focused = null;
    }

    public List<? extends class_364> method_25396() { return children; }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_4068 drawable : List.copyOf(drawables)) drawable.method_25394(context, mouseX, mouseY, delta);
    }

    /** Draws the frame, then the tooltip offered during it, if any. */
    public void method_47413(class_332 context, int mouseX, int mouseY, float delta) {
        method_25394(context, mouseX, mouseY, delta);
        if (tooltip != null) {
            context.method_51436(field_22793, tooltip, tooltipPositioner, mouseX, mouseY);
            tooltip = null;
        }
    }

    /** Draws the backdrop behind the screen (only fills and textures, which are not rasterised). */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {}

    /** Keeps the first tooltip offered this frame, or a focused widget's one. */
    public void method_47942(List<class_5481> lines, class_8000 positioner, boolean focused) {
        if (tooltip == null || focused) {
            tooltip = lines;
            tooltipPositioner = positioner;
        }
    }

    public void method_25393() {}

    /** Called when the client replaces or closes this screen. */
    public void method_25432() {}

    public void method_25419() { field_22787.method_1507(null); }

    public boolean method_25421() { return true; }

    /** The first child that takes the click gets the focus. */
    @Override public boolean method_25402(double x, double y, int button) {
        for (class_364 child : children) {
            if (child.method_25402(x, y, button)) {
                if (focused != null && focused != child) focused.method_25365(false);
                focused = child;
                child.method_25365(true);
                dragging = button == 0;
                return true;
            }
        }
        return false;
    }

    @Override public boolean method_25406(double x, double y, int button) {
        dragging = false;
        return focused != null && focused.method_25406(x, y, button);
    }

    @Override public boolean method_25403(double x, double y, int button, double deltaX, double deltaY) {
        return focused != null && dragging && button == 0 && focused.method_25403(x, y, button, deltaX, deltaY);
    }

    @Override public boolean method_25401(double x, double y, double horizontal, double vertical) {
        for (class_364 child : children) {
            if (child.method_25405(x, y)) return child.method_25401(x, y, horizontal, vertical);
        }
        return false;
    }

    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape closes the screen here without asking method_25421, unlike the game, and there is
        // no Tab or arrow navigation.
        if (keyCode == 256) {
            method_25419();
            return true;
        }
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }
}
