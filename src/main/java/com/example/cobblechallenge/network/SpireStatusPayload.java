package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** The player's Spire run, sent when a Spire NPC is used. */
public record SpireStatusPayload(boolean hasActiveRun, int currentFloor, int bestFloor, int npcEntityId, boolean perkPending) implements class_8710 {
    public static final class_8710.class_9154<SpireStatusPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "spire_status"));
    public static final class_9139<class_9129, SpireStatusPayload> CODEC = new class_9139<class_9129, SpireStatusPayload>() {
        @Override
        public SpireStatusPayload decode(class_9129 buf) {
            return new SpireStatusPayload(buf.readBoolean(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readBoolean());
        }
        @Override
        public void encode(class_9129 buf, SpireStatusPayload payload) {
            buf.writeBoolean(payload.hasActiveRun());
            buf.writeInt(payload.currentFloor());
            buf.writeInt(payload.bestFloor());
            buf.writeInt(payload.npcEntityId());
            buf.writeBoolean(payload.perkPending());
        }
    };

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
