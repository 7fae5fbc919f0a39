/*
 * Holds showcase contents and normalizes them in the compact constructor. The name is cut to 32
 * characters and the title to 48. The skin and signature are kept only as a pair within their size
 * limits. The slots must be three distinct pin indices, otherwise they fall back to 0, 1, 2. The
 * scores must have exactly one value per pin, otherwise they become zeros, and negative or null
 * values become 0. cycle returns new slots and leaves the card itself unchanged.
 */
package com.example.cobblechallenge.showcase;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/** Showcase contents: owner, display name, title, three pinned slots, a score per pin and an optional signed skin. */
public record ShowcaseCard(UUID owner, String name, String title, List<Integer> slots, List<Integer> scores,
                           String skin, String signature) {
    public enum Pin { SPIRE, SEAL, STREAK, DRAFT, COMMUNITY }

    private static final List<Pin> KINDS = List.of(Pin.values());
    public static final List<Integer> DEFAULT = List.of(0, 1, 2);

    public ShowcaseCard(UUID owner, String name, String title, List<Integer> slots, List<Integer> scores) {
        this(owner, name, title, slots, scores, "", "");
    }

    public ShowcaseCard {
        Objects.requireNonNull(owner);
        name = name == null ? "" : name.substring(0, Math.min(name.length(), 32));
        title = title == null ? "" : title.substring(0, Math.min(title.length(), 48));
        if (skin == null || signature == null || skin.length() > 8192
                || signature.length() > 2048 || signature.isEmpty()) {
            skin = "";
            signature = "";
        }
        slots = validSlots(slots) ? List.copyOf(slots) : DEFAULT;
        // Scores are indexed by pin, not by slot; score(slot) maps through slots to the pin's
        // value.
        if (scores == null || scores.size() != Pin.values().length) scores = List.of(0, 0, 0, 0, 0);
        else scores = scores.stream().map(value -> value == null ? 0 : Math.max(0, value)).toList();
    }

    private static boolean validSlots(List<Integer> values) {
        return values != null && values.size() == 3
                && values.stream().allMatch(value -> value != null && value >= 0 && value < Pin.values().length)
                && values.stream().distinct().count() == 3;
    }

    /** Advances one slot to the next pin not already shown in another slot. */
    public List<Integer> cycle(int slot) {
        var next = new ArrayList<>(slots);
        int value = next.get(slot);
        // The loop skips pins already shown in any slot, including the current one. With slots 0,
        // 1, 2, cycle(0) passes 1 and 2 and lands on 3. It always ends, because five pins and
        // three slots leave two values free.
        do value = (value + 1) % Pin.values().length;
        while (slots.contains(value));
        next.set(slot, value);
        return List.copyOf(next);
    }

    public Pin pin(int slot) { return KINDS.get(slots.get(slot)); }
    public int score(int slot) { return scores.get(slots.get(slot)); }
}
