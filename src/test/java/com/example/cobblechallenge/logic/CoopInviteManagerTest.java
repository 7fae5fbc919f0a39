/*
 * Drives CoopInviteManager with stub server players that record their chat. It checks that an
 * accepted invitation starts one battle only and that a decline, an expiry or either player
 * disconnecting clears the invitation and tells the other side. It also checks that a partner
 * holds at most one pending invitation. A battle start is detected by its "NPC entity not found"
 * line, because the invitation names no NPC. The expiry setting and any invitation the host sent
 * are reset after each test, since both are shared state.
 */
package com.example.cobblechallenge.logic;

import static org.junit.jupiter.api.Assertions.*;

import com.example.cobblechallenge.network.CoopInvitePayload;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CoopInviteManagerTest {
    /**
     * One server serves every Player in the class; it must be static because Player's constructor
     * refers to it.
     */
    private static final MinecraftServer server = new MinecraftServer();
    private final Player host = new Player("Host"), partner = new Player("Partner");

    /** A server player that keeps the chat lines it is sent. */
    static final class Player extends class_3222 {
        final List<String> chat = new ArrayList<>();

        Player(String name) {
            super(server, server.method_30002(), new GameProfile(UUID.randomUUID(), name));
        }

        /**
         * Records each chat line as plain text instead of sending it.
         */
        @Override public void method_7353(class_2561 message, boolean overlay) { chat.add(message.getString()); }

        /**
         * Returns "" when no line has arrived yet, so contains checks fail without throwing.
         */
        String last() { return chat.isEmpty() ? "" : chat.getLast(); }
    }

    @BeforeAll
    static void registerPayload() {
        // The CoopInvitePayload type is registered once per JVM; a second registration throws
        // IllegalArgumentException, which is ignored.
        try {
            PayloadTypeRegistry.playS2C().register(CoopInvitePayload.ID, CoopInvitePayload.CODEC);
        } catch (IllegalArgumentException alreadyRegistered) {
            // Another test registered it first.
        }
    }

    @AfterEach
    void clear() {
        // Disconnecting the host drops any invitation still pending from it, so the next test
        // starts with none.
        CoopInviteManager.onPlayerDisconnect(host.method_5667());
        CobbleChallengeConfig.coopInviteExpirySeconds = 30;
    }

    /** A level 50 invitation for an NPC that is gone, so a started battle stops at its NPC check. */
    private void invite(Player from) {
        // The null NPC makes an accepted battle stop at its NPC check after it has started.
        CoopInviteManager.sendInvite(from, partner, null, 50, false, false, true);
    }

    private long started() {
        // Each started battle writes one "NPC entity not found" line to the host.
        return host.chat.stream().filter(line -> line.contains("NPC entity not found")).count();
    }

    private void assertNoInvite() {
        // Accepting with nothing pending must be refused and must start no battle.
        CoopInviteManager.handleResponse(partner, true);
        assertTrue(partner.last().contains("no pending invitation"), partner.last());
        assertEquals(0, started());
    }

    @Test
    void acceptStartsTheCoopBattleOnce() {
        invite(host);
        CoopInviteManager.handleResponse(partner, true);
        // The second accept finds the invitation already used and starts nothing more.
        assertEquals(1, started());
        CoopInviteManager.handleResponse(partner, true);
        assertEquals(1, started());
        assertTrue(partner.last().contains("no pending invitation"));
    }

    @Test
    void declineExpiryAndDisconnectClearTheInviteAndTellTheOtherPlayer() {
        invite(host);
        CoopInviteManager.handleResponse(partner, false);
        assertEquals("§c[Co-op] Partner declined your invitation.", host.last());
        assertNoInvite();

        CobbleChallengeConfig.coopInviteExpirySeconds = 1;
        invite(host);
        // At a one-second expiry the first 19 ticks send nothing; the 20th sends the host exactly
        // one expiry line.
        for (int i = 0; i < 19; i++) CoopInviteManager.tick();
        int before = host.chat.size();
        CoopInviteManager.tick();
        assertEquals(before + 1, host.chat.size());
        assertTrue(host.last().contains("invitation to Partner expired"));
        assertNoInvite();

        invite(host);
        CoopInviteManager.onPlayerDisconnect(partner.method_5667());
        assertTrue(host.last().contains("Partner left"));
        assertNoInvite();

        invite(host);
        CoopInviteManager.onPlayerDisconnect(host.method_5667());
        assertTrue(partner.last().contains("Host left"));
        assertNoInvite();
    }

    @Test
    void aSecondInviteToTheSamePartnerIsRefusedAndTheFirstStands() {
        Player other = new Player("Other");
        invite(host);
        invite(other);
        // The second sender is refused, while the first invitation stays pending.
        assertTrue(other.last().contains("Partner already has a pending invitation"));
        CoopInviteManager.handleResponse(partner, false);
        assertTrue(host.last().contains("declined"));
        // The decline goes only to the first sender; the refused one hears nothing more.
        assertFalse(other.last().contains("declined"));
        assertNoInvite();
    }
}
