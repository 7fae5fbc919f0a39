package com.example.cobblechallenge.registry;

import com.example.cobblechallenge.entity.ChallengeNpcEntity;
import com.example.cobblechallenge.entity.DraftNpcEntity;
import com.example.cobblechallenge.entity.SpireNpcEntity;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1311;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/** The mod's NPC entity types, player-sized. */
public final class ModEntities {
    public static final class_1299<ChallengeNpcEntity> CHALLENGE_NPC = type(ChallengeNpcEntity::new, "challenge_npc");
    public static final class_1299<DraftNpcEntity> DRAFT_NPC = type(DraftNpcEntity::new, "draft_npc");
    public static final class_1299<SpireNpcEntity> SPIRE_NPC = type(SpireNpcEntity::new, "spire_npc");

    private ModEntities() {}

    private static <T extends class_1297> class_1299<T> type(class_1299.class_4049<T> factory, String id) {
        return class_1299.class_1300.method_5903(factory, class_1311.field_17715).method_17687(0.6f, 1.8f).method_5905(id);
    }

    /** Registers the types under cobble_challenge:<id> with the default mob attributes. */
    public static void registerEntities() {
        register("challenge_npc", CHALLENGE_NPC);
        register("draft_npc", DRAFT_NPC);
        register("spire_npc", SPIRE_NPC);
    }

    private static void register(String id, class_1299<? extends class_1308> type) {
        class_2378.method_10230(class_7923.field_41177, class_2960.method_60655("cobble_challenge", id), type);
        FabricDefaultAttributeRegistry.register(type, class_1308.method_26828());
    }
}
