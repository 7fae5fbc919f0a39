/*
 * Sends one bounty index as a single int, written with writeInt and read back with readInt. No
 * range check happens here, so any int, negatives included, arrives unchanged.
 */
package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Claims the reward of a completed bounty. */
public record ClaimBountyPayload(int bountyIndex) implements class_8710 {
    public static final class_8710.class_9154<ClaimBountyPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "claim_bounty"));
    public static final class_9139<class_9129, ClaimBountyPayload> CODEC = new class_9139<class_9129, ClaimBountyPayload>() {
        @Override
        public ClaimBountyPayload decode(class_9129 buf) {
            // Must stay in step with encode, which writes this one int and nothing else.
            return new ClaimBountyPayload(buf.readInt());
        }
        @Override
        public void encode(class_9129 buf, ClaimBountyPayload payload) {
            buf.writeInt(payload.bountyIndex());
        }
    };

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
