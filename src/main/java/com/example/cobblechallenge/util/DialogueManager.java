/*
 * Stores, per entity, the name it had before a dialogue line took over its name tag and the tick
 * when the line ends. tick advances a shared counter and restores names as lines expire; clearAll
 * restores them all at once.
 */
package com.example.cobblechallenge.util;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_2561;

/**
 * Lines spoken by NPCs: a line replaces the speaker's name tag until its ticks run out, then the
 * previous name comes back.
 */
public final class DialogueManager {
    private record Line(class_2561 previousName, long expiresAt) {}

    /**
     * Keyed by identity rather than equals, so each entity object has its own entry.
     */
    private static final Map<class_1297, Line> lines = new IdentityHashMap<>();
    private static long ticks;

    private DialogueManager() {}

    /** Shows the text over the entity for the given ticks, replacing any line it is already showing. */
    public static synchronized void show(class_1297 entity, String text, int duration) {
        Line current = lines.get(entity);
        // A replacement line keeps the first saved name, so the name from before any line returns.
        // A duration of 0 or less still lasts one tick: shown at tick 100, it ends when tick
        // reaches 101.
        lines.put(entity, new Line(current != null ? current.previousName() : entity.method_5797(),
                ticks + Math.max(1, duration)));
        entity.method_5665(class_2561.method_43470(text));
    }

    public static synchronized void tick() {
        ticks++;
        lines.entrySet().removeIf(entry -> {
            boolean done = entry.getKey().method_31481() || ticks >= entry.getValue().expiresAt();
            if (done) entry.getKey().method_5665(entry.getValue().previousName());
            return done;
        });
    }

    /** Ends every line at once, restoring each speaker's name. */
    public static synchronized void clearAll() {
        lines.forEach((entity, line) -> entity.method_5665(line.previousName()));
        lines.clear();
    }
}
