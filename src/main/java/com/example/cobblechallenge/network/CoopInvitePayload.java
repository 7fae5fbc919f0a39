/*
 * Sends a host name and a challenge level, the name first under a 64 limit and then the level as
 * an int. decode reads them in the same order.
 */
package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Invites a player to a co-op challenge. */
public record CoopInvitePayload(String hostName, int level) implements class_8710 {
    public static final class_8710.class_9154<CoopInvitePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "coop_invite"));
    public static final class_9139<class_9129, CoopInvitePayload> CODEC = new class_9139<class_9129, CoopInvitePayload>() {
        @Override
        public CoopInvitePayload decode(class_9129 buf) {
            // Arguments evaluate left to right, so the string is read before the int, matching
            // encode.
            return new CoopInvitePayload(buf.method_10800(64), buf.readInt());
        }
        @Override
        public void encode(class_9129 buf, CoopInvitePayload payload) {
            buf.method_10788(payload.hostName(), 64);
            // The level is sent as given; this codec enforces no range.
            buf.writeInt(payload.level());
        }
    };

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
