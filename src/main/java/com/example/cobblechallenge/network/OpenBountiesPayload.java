/*
 * Carries no data: encode writes nothing and decode returns a new empty record, so the packet's id
 * alone asks for the bounty board.
 */
package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Opens the bounty board. */
public record OpenBountiesPayload() implements class_8710 {
    public static final class_8710.class_9154<OpenBountiesPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "open_bounties"));
    public static final class_9139<class_9129, OpenBountiesPayload> CODEC = new class_9139<class_9129, OpenBountiesPayload>() {
        @Override
        public OpenBountiesPayload decode(class_9129 buf) {
            // Nothing is read; a new record is returned each time.
            return new OpenBountiesPayload();
        }
        @Override
        public void encode(class_9129 buf, OpenBountiesPayload payload) {
        }
    };

    /**
     * Every instance reports the shared ID.
     */
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
