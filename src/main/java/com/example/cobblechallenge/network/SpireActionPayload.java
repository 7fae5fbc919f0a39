package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** A Spire screen action (START, ABANDON, PERK_...) for an NPC. */
public record SpireActionPayload(String action, int npcEntityId) implements class_8710 {
    public static final class_8710.class_9154<SpireActionPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "spire_action"));
    public static final class_9139<class_9129, SpireActionPayload> CODEC = new class_9139<class_9129, SpireActionPayload>() {
        @Override
        public SpireActionPayload decode(class_9129 buf) {
            return new SpireActionPayload(buf.method_10800(32), buf.readInt());
        }
        @Override
        public void encode(class_9129 buf, SpireActionPayload payload) {
            buf.method_10788(payload.action(), 32);
            buf.writeInt(payload.npcEntityId());
        }
    };

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
