/*
 * Sends an announcement as message text, a gold flag and a duration in ticks, written as a string,
 * a boolean, then an int, and read back in that same order.
 */
package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** A HUD announcement for every player. */
public record GlobalAnnouncementPayload(String message, boolean isGold, int durationTicks) implements class_8710 {
    public static final class_8710.class_9154<GlobalAnnouncementPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "global_announcement"));
    public static final class_9139<class_9129, GlobalAnnouncementPayload> CODEC = new class_9139<class_9129, GlobalAnnouncementPayload>() {
        @Override
        public GlobalAnnouncementPayload decode(class_9129 buf) {
            // Left-to-right argument evaluation reads the message, flag and duration exactly as
            // encode wrote them.
            return new GlobalAnnouncementPayload(buf.method_10800(1024), buf.readBoolean(), buf.readInt());
        }
        @Override
        public void encode(class_9129 buf, GlobalAnnouncementPayload payload) {
            buf.method_10788(payload.message(), 1024);
            buf.writeBoolean(payload.isGold());
            // The duration is sent as given, so this codec does not refuse zero or negative
            // values.
            buf.writeInt(payload.durationTicks());
        }
    };

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
