/*
 * fixedLevel turns an entity into a level, using -1 for none. canChallenge accepts a request only
 * when that level is 0 or matches, the request is a multiple of 10 from 10 to 100, the entity
 * gives the same method_37908 value as the player, and method_5858 gives at most 64.0.
 */
package com.example.cobblechallenge.util;

import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.example.cobblechallenge.command.ModCommands;
import com.example.cobblechallenge.entity.ChallengeNpcEntity;
import com.example.cobblechallenge.logic.DatapackTeams;

import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/** Checks whether an entity is an NPC that a player may challenge at a given level. */
public final class ChallengeNpcRules {
    private ChallengeNpcRules() {}

    public static String classId(NPCEntity npc) {
        return npc.method_5841().method_12789(NPCEntity.Companion.getNPC_CLASS()).toString();
    }

    public static int fixedLevel(class_1297 entity) {
        if (entity == null || entity.method_31481()) return -1;
        if (entity instanceof ChallengeNpcEntity challengeNpc) {
            // Temporary and master challenge NPCs are never eligible here, whatever their fixed
            // level.
            return challengeNpc.isTemporary() || challengeNpc.isMaster() ? -1 : challengeNpc.getFixedLevel();
        }
        if (entity instanceof NPCEntity cobbleNpc && cobbleNpc.getNpc() != null) {
            String classId = classId(cobbleNpc);
            Integer npcLevel = ModCommands.NPC_CLASS_TO_LEVEL.get(classId);
            // The command map wins over the datapack table, and a class id in neither yields -1.
            return npcLevel != null ? npcLevel : DatapackTeams.trainers().getOrDefault(classId, -1);
        }
        return -1;
    }

    public static boolean canChallenge(class_3222 player, class_1297 entity, int requestedLevel) {
        int fixedLevel = fixedLevel(entity);
        // A fixed level of 0 accepts any valid request, such as 40. Otherwise the request must
        // equal it, so a fixed level of 30 only allows 30.
        return fixedLevel >= 0
                && requestedLevel >= 10
                && requestedLevel <= 100
                && requestedLevel % 10 == 0
                && (fixedLevel == 0 || fixedLevel == requestedLevel)
                && entity.method_37908() == player.method_37908()
                && player.method_5858(entity) <= 64.0;
    }
}
