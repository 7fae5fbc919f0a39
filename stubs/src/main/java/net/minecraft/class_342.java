// Stand-in for Minecraft's TextFieldWidget (host, not rebuilt).
package net.minecraft;

/** A one-line text field holding at most its maximum length (32 unless set). */
public class class_342 extends class_339 {
    private final class_327 font;
    private String text = "";
    private int maxLength = 32;
    private class_2561 placeholder;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) text = text.substring(0, maxLength);
    }

    public void method_47404(class_2561 placeholder) { this.placeholder = placeholder; }

    /**
     * No text predicate is checked and the cursor does not move here, unlike the game.
     */
    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String method_1882() { return text; }

    /** Draws the text, or the placeholder while empty and unfocused. */
    @Override protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        String shown = text.isEmpty() && placeholder != null && !method_25370() ? placeholder.getString() : text;
        // Only the text is drawn; the game also draws the cursor and selection.
        context.method_51433(font, font.method_27523(shown, field_22758 - 8), method_46426() + 4,
                method_46427() + (field_22759 - 8) / 2, 0xE0E0E0, true);
    }
}
