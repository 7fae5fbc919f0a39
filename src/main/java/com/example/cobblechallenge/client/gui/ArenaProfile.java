package com.example.cobblechallenge.client.gui;

/** Arena layout derived from the selected preset. */
public record ArenaProfile(int preset) {
    /** Only preset 0 offers choices. */
    public boolean selectable() { return preset == 0; }

    /** Ten choices when selectable, none otherwise. */
    public int choiceCount() { return selectable() ? 10 : 0; }

    /** Choices run 10, 20, ... up to 100. */
    public int choice(int index) {
        // Valid indices are 0..9. Every index is rejected when not selectable, because choiceCount
        // is then 0.
        if (index < 0 || index >= choiceCount()) throw new IndexOutOfBoundsException(index);
        return 10 * (index + 1);
    }

    /** Scenery index from 0 to 4, one step per twenty presets. */
    public int scenery() { return preset <= 0 ? 0 : Math.min(4, (preset - 1) / 20); }

    public record Box(int x, int y, int w, int h) {}

    /** Two-column grid when selectable, a single column otherwise. */
    public Box ruleBox(int index) {
        if (index < 0 || index >= 4) throw new IndexOutOfBoundsException(index);
        // Selectable example: index 3 gives Box(392, 187, 126, 32). Otherwise index 3 gives
        // Box(261, 189, 257, 29).
        return selectable()
                ? new Box(261 + index % 2 * 131, 150 + index / 2 * 37, 126, 32)
                : new Box(261, 90 + index * 33, 257, 29);
    }
}
