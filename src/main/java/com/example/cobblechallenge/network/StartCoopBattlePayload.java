package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Asks to start a co-op challenge with a partner. */
public record StartCoopBattlePayload(int level, int npcEntityId, int partnerEntityId, boolean maxIVs, boolean allowLegendaries, boolean levelSync) implements class_8710 {
    public static final class_8710.class_9154<StartCoopBattlePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "start_coop_battle"));
    public static final class_9139<class_9129, StartCoopBattlePayload> CODEC = new class_9139<class_9129, StartCoopBattlePayload>() {
        @Override
        public StartCoopBattlePayload decode(class_9129 buf) {
            return new StartCoopBattlePayload(buf.readInt(), buf.readInt(), buf.readInt(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean());
        }
        @Override
        public void encode(class_9129 buf, StartCoopBattlePayload payload) {
            buf.writeInt(payload.level());
            buf.writeInt(payload.npcEntityId());
            buf.writeInt(payload.partnerEntityId());
            buf.writeBoolean(payload.maxIVs());
            buf.writeBoolean(payload.allowLegendaries());
            buf.writeBoolean(payload.levelSync());
        }
    };

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
