/*
 * Stores pending invitations keyed by the partner's UUID, with a private tick counter as their
 * clock. sendInvite adds an entry and sends the partner a payload; handleResponse removes it and
 * either tells the host or passes the stored settings to BattleHandler.startCoopBattle. tick and
 * onPlayerDisconnect sweep entries out and tell both sides. Expiry matches the configured seconds
 * only if tick is called once per server tick.
 */
package com.example.cobblechallenge.logic;

import com.example.cobblechallenge.network.CoopInvitePayload;
import com.example.cobblechallenge.util.CobbleChallengeConfig;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Pending co-op invitations, one per partner, kept in memory on the server thread. An invitation
 * ends when the partner answers, after coopInviteExpirySeconds of server ticks, or when either
 * player leaves. A second invitation to a partner who already has one is refused: the response
 * names no host, so replacing it could let a click meant for the first host accept the second.
 */
public final class CoopInviteManager {
    /**
     * Insertion order is kept, so sweeps visit and report invitations in the order they were sent.
     */
    private static final Map<UUID, Invite> invites = new LinkedHashMap<>();
    /**
     * Counts only calls to tick and starts at 0 with the class, so expiry is measured in ticks
     * counted here, not world time.
     */
    private static long ticks;

    private record Invite(class_3222 host, class_3222 partner, class_1297 npc, int level, boolean maxIVs,
                          boolean allowLegendaries, boolean levelSync, long expiresAt) {}

    private CoopInviteManager() {}

    /** Stores the invitation and shows it to the partner; refused for a partner already invited. */
    public static void sendInvite(class_3222 host, class_3222 partner, class_1297 npc, int level,
                                  boolean maxIVs, boolean allowLegendaries, boolean levelSync) {
        if (invites.containsKey(partner.method_5667())) {
            tell(host, "§c[Co-op] " + name(partner) + " already has a pending invitation.");
            return;
        }
        // At 20 ticks per second, 30 configured seconds with ticks at 100 give an expiry at 700.
        long expiresAt = ticks + 20L * CobbleChallengeConfig.coopInviteExpirySeconds;
        invites.put(partner.method_5667(), new Invite(host, partner, npc, level, maxIVs, allowLegendaries,
                levelSync, expiresAt));
        ServerPlayNetworking.send(partner, new CoopInvitePayload(name(host), level));
    }

    /** The partner's answer: acceptance starts the co-op battle, a decline tells the host. */
    public static void handleResponse(class_3222 partner, boolean accepted) {
        // Removed before anything else, so a second answer to the same invitation finds nothing.
        Invite invite = invites.remove(partner.method_5667());
        if (invite == null) {
            tell(partner, "§c[Co-op] You have no pending invitation.");
            return;
        }
        if (!accepted) {
            tell(invite.host(), "§c[Co-op] " + name(partner) + " declined your invitation.");
            return;
        }
        tell(invite.host(), "§a[Co-op] " + name(partner) + " accepted your invitation!");
        BattleHandler.startCoopBattle(invite.host(), partner, invite.level(), invite.npc(), invite.maxIVs(),
                invite.allowLegendaries(), invite.levelSync());
    }

    /** Counts one server tick and drops the invitations whose time is up. */
    public static void tick() {
        ticks++;
        // Removal goes through the iterator, because editing the map directly during the loop
        // would throw.
        for (Iterator<Invite> it = invites.values().iterator(); it.hasNext(); ) {
            Invite invite = it.next();
            // Expired once ticks reaches expiresAt, so an invitation made at 100 with a 600-tick
            // life is dropped on the tick that counts 700.
            if (ticks < invite.expiresAt()) continue;
            it.remove();
            tell(invite.host(), "§c[Co-op] Your invitation to " + name(invite.partner()) + " expired.");
            tell(invite.partner(), "§c[Co-op] The invitation from " + name(invite.host()) + " expired.");
        }
    }

    /** Cancels every invitation the leaving player sent or received, telling the other player. */
    public static void onPlayerDisconnect(UUID player) {
        for (Iterator<Invite> it = invites.values().iterator(); it.hasNext(); ) {
            Invite invite = it.next();
            // A player may host several invitations but be partner in at most one, so the loop
            // keeps going after a match.
            boolean hostLeft = invite.host().method_5667().equals(player);
            if (!hostLeft && !invite.partner().method_5667().equals(player)) continue;
            it.remove();
            class_3222 left = hostLeft ? invite.host() : invite.partner();
            tell(hostLeft ? invite.partner() : invite.host(),
                    "§c[Co-op] " + name(left) + " left; the invitation was cancelled.");
        }
    }

    private static String name(class_3222 player) {
        return player.method_5477().getString();
    }

    private static void tell(class_3222 player, String message) {
        player.method_7353(class_2561.method_43470(message), false);
    }
}
