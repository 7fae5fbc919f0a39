package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Starts a challenge against an NPC with the chosen level and rules. */
public record StartBattlePayload(int level, int npcEntityId, boolean maxIVs, boolean allowLegendaries, boolean levelSync, boolean doubleBattle) implements class_8710 {
    public static final class_8710.class_9154<StartBattlePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "start_battle"));
    public static final class_9139<class_9129, StartBattlePayload> CODEC = new class_9139<class_9129, StartBattlePayload>() {
        @Override
        public StartBattlePayload decode(class_9129 buf) {
            return new StartBattlePayload(buf.readInt(), buf.readInt(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean());
        }
        @Override
        public void encode(class_9129 buf, StartBattlePayload payload) {
            buf.writeInt(payload.level());
            buf.writeInt(payload.npcEntityId());
            buf.writeBoolean(payload.maxIVs());
            buf.writeBoolean(payload.allowLegendaries());
            buf.writeBoolean(payload.levelSync());
            buf.writeBoolean(payload.doubleBattle());
        }
    };

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
