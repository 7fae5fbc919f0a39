/*
 * Sizes a centred panel of 100 pixels plus 11 per line, showing at most (height - 116) / 11 lines.
 * For example, height 240 with 30 lines shows 11 lines in a 221-pixel panel at top 9.
 */
package com.example.cobblechallenge.client.gui;

public record WeeklyLayout(int top, int panelHeight, int bodyTop, int buttonsY, int visibleLines) {
    public static WeeklyLayout fit(int height, int lineCount) {
        int available = Math.max(1, (height - 16 - 100) / 11);
        int shown = Math.min(Math.max(1, lineCount), available);
        int panelHeight = 100 + shown * 11;
        int top = (height - panelHeight) / 2;
        return new WeeklyLayout(top, panelHeight, top + 56, top + panelHeight - 30, shown);
    }
}
