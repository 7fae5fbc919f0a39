/*
 * Tests ChallengeNpcRules against entities built on a test server. It covers which levels a
 * challenger NPC accepts, the distance limit, and the levels taken from Cobblemon NPC classes. The
 * challenger helper sets a fixed level and an x position.
 */
package com.example.cobblechallenge.util;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.api.npc.NPCClasses;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.example.cobblechallenge.entity.ChallengeNpcEntity;
import com.example.cobblechallenge.registry.ModEntities;
import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

class ChallengeNpcRulesTest {
    private final MinecraftServer server = new MinecraftServer();
    private final class_3222 player = new class_3222(server, server.method_30002(), new GameProfile(UUID.randomUUID(), "Ash"));

    private ChallengeNpcEntity challenger(int fixedLevel, double x) {
        var npc = new ChallengeNpcEntity(ModEntities.CHALLENGE_NPC, server.method_30002());
        npc.setFixedLevel(fixedLevel);
        // Places the NPC at x on the line y = 0, z = 0.
        npc.method_5808(x, 0, 0, 0, 0);
        return npc;
    }

    private NPCEntity cobblemonNpc(String npcClass) {
        var npc = NPCEntity.TYPE.method_5883(server.method_30002());
        npc.setNpc(NPCClasses.getByIdentifier(class_2960.method_60654(npcClass)));
        return npc;
    }

    @Test
    void challengersAcceptTheirLevelStepsWithinEightBlocks() {
        var any = challenger(0, 8);
        // Fixed level 0 accepts any step of ten up to 100. It refuses 55, which is off the grid,
        // and 110, which is above the cap.
        assertTrue(ChallengeNpcRules.canChallenge(player, any, 10));
        assertTrue(ChallengeNpcRules.canChallenge(player, any, 100));
        assertFalse(ChallengeNpcRules.canChallenge(player, any, 55));
        assertFalse(ChallengeNpcRules.canChallenge(player, any, 110));
        // 8 blocks away is allowed, while 8.1 is too far.
        assertFalse(ChallengeNpcRules.canChallenge(player, challenger(0, 8.1), 50));
        var fixed = challenger(70, 0);
        assertTrue(ChallengeNpcRules.canChallenge(player, fixed, 70));
        assertFalse(ChallengeNpcRules.canChallenge(player, fixed, 60));
        // After method_31472, fixedLevel reports -1.
        fixed.method_31472();
        assertEquals(-1, ChallengeNpcRules.fixedLevel(fixed));
    }

    @Test
    void temporaryAndMasterChallengersAreNeverChallengeable() {
        var master = challenger(0, 0);
        master.setMaster(true);
        var temporary = challenger(50, 0);
        temporary.setTemporary(true);
        // A master NPC has no fixed level, and a temporary one cannot be challenged even at its
        // own level.
        assertEquals(-1, ChallengeNpcRules.fixedLevel(master));
        assertFalse(ChallengeNpcRules.canChallenge(player, temporary, 50));
    }

    @Test
    void cobblemonNpcsTakeTheirClassLevel() {
        assertEquals(50, ChallengeNpcRules.fixedLevel(cobblemonNpc("cobble_challenge:veteran_blaze")));
        assertEquals(100, ChallengeNpcRules.fixedLevel(cobblemonNpc("cobble_challenge:champion_atlas")));
        // The plain challenger class has level 0, like a challenger that accepts any level.
        assertEquals(0, ChallengeNpcRules.fixedLevel(cobblemonNpc("cobble_challenge:challenger")));
        // The class-to-level table has 11 entries.
        assertEquals(11, com.example.cobblechallenge.command.ModCommands.NPC_CLASS_TO_LEVEL.size());
    }
}
