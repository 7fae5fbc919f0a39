package com.example.cobblechallenge.client.gui;

/** Automatic-open timing kept testable without constructing a Minecraft screen. */
public final class RecapRules {
    private RecapRules() { }

    /** A delayed automatic report must never cover an already-open interactive menu. */
    public static boolean mayOpen(int ticks, boolean anotherScreenOpen,
            boolean battleStillActive, boolean alive) {
        // Only from 20 to 200 ticks inclusive; outside that window it never opens.
        return ticks >= 20 && ticks <= 200 && !anotherScreenOpen && !battleStillActive && alive;
    }
}
