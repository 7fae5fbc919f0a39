// Stand-in for Minecraft's TextRenderer (host, not rebuilt).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;

/**
 * A fixed-pitch font: every visible character is 6 px wide and a line is 9 px high;
 * {@code §x} formatting codes take no width. Drawing records the text in the frame's buffers.
 */
public class class_327 {
    public final int field_2000 = 9;

    public int method_1727(String text) {
        String shown = visible(text);
        return 6 * shown.codePointCount(0, shown.length());
    }

    public int method_27525(class_2561 text) { return method_1727(text.getString()); }

    /** The longest start of text that fits in maxWidth. */
    public String method_27523(String text, int maxWidth) {
        int width = 0;
        int i = 0;
        while (i < text.length()) {
            if (text.charAt(i) == '§' && i + 1 < text.length()) {
                i += 2;
                continue;
            }
            if ((width += 6) > maxWidth) break;
            i += Character.charCount(text.codePointAt(i));
        }
        return text.substring(0, i);
    }

    /** Word-wraps text to lines no wider than maxWidth; newlines always break. */
    public List<class_5481> method_1728(class_2561 text, int maxWidth) {
        List<class_5481> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ", -1)) {
                String joined = line.isEmpty() ? word : line + " " + word;
                if (method_1727(joined) <= maxWidth) {
                    line = joined;
                    continue;
                }
                if (!line.isEmpty()) lines.add(line(line));
                while (method_1727(word) > maxWidth) {
                    String head = method_27523(word, maxWidth);
                    if (head.isEmpty()) head = word.substring(0, Character.charCount(word.codePointAt(0)));
                    lines.add(line(head));
                    word = word.substring(head.length());
                }
                line = word;
            }
            lines.add(line(line));
        }
        return lines;
    }

    /** Draws text; into a frame's buffers it is recorded. Returns the x after the text. */
    public int method_27521(String text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                            class_4597 consumers, class_6415 layerType, int backgroundColor, int light) {
        String shown = visible(text);
        if (consumers instanceof class_4597.class_4598 frame && !shown.isBlank()) frame.drawn.add(shown);
        return (int) x + method_1727(text) + (shadow ? 1 : 0);
    }

    private static class_5481 line(String text) { return new class_5481(class_2561.method_43470(text)); }

    private static String visible(String text) { return text.replaceAll("§.", ""); }

    /** How text is layered over what is behind it. */
    public enum class_6415 { field_33993, field_33994, field_33995 }
}
