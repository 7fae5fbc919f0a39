// Stand-in for Cobblemon's NPCEntity (host, not rebuilt).
package com.cobblemon.mod.common.entity.npc;

import com.cobblemon.mod.common.api.npc.NPCClass;
import com.cobblemon.mod.common.api.npc.NPCClasses;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1314;
import net.minecraft.class_1937;
import net.minecraft.class_2378;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2941;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/** A Cobblemon NPC; its NPC class id is tracked data, so client copies know their class too. */
public class NPCEntity extends class_1314 {
    public static final Companion Companion = new Companion();
    private static final class_2940<class_2960> NPC_CLASS = class_2945.method_12791(NPCEntity.class, new class_2941<>() {});
    /** Host side: the {@code cobblemon:npc} entity type. */
    public static final class_1299<NPCEntity> TYPE = class_2378.method_10230(class_7923.field_41177, class_2960.method_60655("cobblemon", "npc"),
            class_1299.class_1300.method_5903(NPCEntity::new, class_1311.field_17715).method_5905("npc"));

    public static final class Companion {
        public class_2940<class_2960> getNPC_CLASS() { return NPC_CLASS; }
    }

    public NPCEntity(class_1299<? extends NPCEntity> type, class_1937 world) { super(type, world); }

    @Override protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(NPC_CLASS, class_2960.method_60655("cobblemon", "standard"));
    }

    /** The NPC class named by the tracked id, or null when no such class is registered. */
    public NPCClass getNpc() { return NPCClasses.getByIdentifier(field_6011.method_12789(NPC_CLASS)); }

    /** Sets the class; an NPC with no name yet takes one of the class's names. */
    public void setNpc(NPCClass npc) {
        field_6011.method_12778(NPC_CLASS, npc.getResourceIdentifier());
        if (method_5797() == null && !npc.names().isEmpty())
            method_5665(class_2561.method_43470(npc.names().get(ThreadLocalRandom.current().nextInt(npc.names().size()))));
    }

    @Override protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10582("NPCClass", field_6011.method_12789(NPC_CLASS).toString());
    }

    @Override protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_10545("NPCClass")) field_6011.method_12778(NPC_CLASS, class_2960.method_60654(nbt.method_10558("NPCClass")));
    }
}
