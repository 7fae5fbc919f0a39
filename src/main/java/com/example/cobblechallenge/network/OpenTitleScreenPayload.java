/*
 * Sends the chosen title and the unlocked set as a string, a count and that many strings, each
 * under a 64 limit. A null choice travels as an empty string, so the receiver gets "" rather than
 * null, and the set keeps the order it was sent in.
 */
package com.example.cobblechallenge.network;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Opens the title picker with the chosen title and every unlocked one. */
public record OpenTitleScreenPayload(String currentPreferred, Set<String> unlockedTitles) implements class_8710 {
    public static final class_8710.class_9154<OpenTitleScreenPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "open_title_screen"));
    public static final class_9139<class_9129, OpenTitleScreenPayload> CODEC = new class_9139<class_9129, OpenTitleScreenPayload>() {
        @Override
        public OpenTitleScreenPayload decode(class_9129 buf) {
            String current = buf.method_10800(64);
            int count = buf.method_10816();
            // The count is checked before the loop, so a corrupt count cannot drive an unbounded
            // loop. encode sets no such bound, so a sender with more than 256 titles produces a
            // packet that decode refuses.
            if (count < 0 || count > 256) throw new IllegalArgumentException("Invalid title count");
            Set<String> titles = new LinkedHashSet<>();
            // A title repeated on the wire collapses into one entry.
            for (int i = 0; i < count; i++) titles.add(buf.method_10800(64));
            return new OpenTitleScreenPayload(current, titles);
        }
        @Override
        public void encode(class_9129 buf, OpenTitleScreenPayload payload) {
            // No title chosen yet is sent as an empty string.
            buf.method_10788(payload.currentPreferred == null ? "" : payload.currentPreferred, 64);
            buf.method_10804(payload.unlockedTitles.size());
            for (String title : payload.unlockedTitles) buf.method_10788(title, 64);
        }
    };

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
