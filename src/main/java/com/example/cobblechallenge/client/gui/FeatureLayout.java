/*
 * Computes how many 11 px text rows fit in the feature panel's body for a screen height and the
 * set of controls shown.
 */
package com.example.cobblechallenge.client.gui;

/** Body rows of the plain feature panel, which start at y 64 and stop above its controls. */
public final class FeatureLayout {
    private static final int BODY_TOP = 64, LINE = 11;

    private FeatureLayout() {}

    /**
     * Rows of 11 px that fit between y 64 and the first control: the buttons at height - 28, the
     * settings fields' labels at height - 111, the shop editor's at height - 170. At least 1, so
     * height 240 shows 13 plain rows, 5 with settings and 1 in the shop editor.
     */
    public static int visibleLines(int screenHeight, boolean admin, boolean shopEditor) {
        // When both flags are set, the shop editor's offset takes precedence over admin.
        int controls = screenHeight - (shopEditor ? 170 : admin ? 111 : 28);
        // Integer division drops any partial row.
        return Math.max(1, (controls - BODY_TOP) / LINE);
    }
}
