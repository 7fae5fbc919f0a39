// Stand-in for Minecraft's DrawContext (host, not rebuilt).
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import org.joml.Vector2ic;

/**
 * Draws a frame into a {@link class_4597.class_4598}. Fills, textures and items are not
 * rasterised; every text goes through the text renderer, which records it in the buffers.
 */
public class class_332 {
    private final class_310 client;
    private final class_4597.class_4598 consumers;
    private final class_4587 matrices = new class_4587();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public class_332(class_310 client, class_4597.class_4598 consumers) {
        this.client = client;
        this.consumers = consumers;
    }

    public class_4587 method_51448() { return matrices; }

    public class_4597.class_4598 method_51450() { return consumers; }

    /** Flushes the buffers; nothing is rasterised, so nothing is pending. */
    public void method_51452() {}

    public int method_51421() { return client.method_22683().method_4486(); }

    public int method_51443() { return client.method_22683().method_4502(); }

    /** Pushes a clip rectangle, cut down to the one already in force. */
    public void method_44379(int x1, int y1, int x2, int y2) {
        int[] top = scissors.peek();
        scissors.push(top == null ? new int[] {x1, y1, x2, y2}
                : new int[] {Math.max(x1, top[0]), Math.max(y1, top[1]), Math.min(x2, top[2]), Math.min(y2, top[3])});
    }

    public void method_44380() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }

    /** Whether the point lies inside the clip rectangle in force (everywhere when none). */
    public boolean method_58135(int x, int y) {
        int[] s = scissors.peek();
        return s == null || x >= s[0] && x < s[2] && y >= s[1] && y < s[3];
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {}

    public void method_25296(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {}

    public void method_49601(int x, int y, int width, int height, int color) {}

    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {}

    public void method_51427(class_1799 stack, int x, int y) {}

    public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        return font.method_27521(text, x, y, color, shadow, matrices.method_23760().method_23761(), consumers,
                class_327.class_6415.field_33993, 0, 0xF000F0);
    }

    public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(font, text.getString(), x, y, color, shadow);
    }

    public int method_51430(class_327 font, class_5481 text, int x, int y, int color, boolean shadow) {
        return method_51439(font, text.text(), x, y, color, shadow);
    }

    public void method_25300(class_327 font, String text, int centerX, int y, int color) {
        method_51433(font, text, centerX - font.method_1727(text) / 2, y, color, true);
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        method_25300(font, text.getString(), centerX, y, color);
    }

    /** Draws tooltip lines where the positioner places a box of their size. */
    public void method_51436(class_327 font, List<class_5481> lines, class_8000 positioner, int x, int y) {
        if (lines.isEmpty()) return;
        int width = 0;
        for (class_5481 line : lines) width = Math.max(width, font.method_27525(line.text()));
        int height = lines.size() == 1 ? 8 : 10 + (lines.size() - 1) * 10;
        Vector2ic at = positioner.method_47944(method_51421(), method_51443(), x, y, width, height);
        for (int i = 0; i < lines.size(); i++) method_51430(font, lines.get(i), at.x(), at.y() + i * 10, -1, true);
    }
}
