// Stand-in for Cobblemon's PlatformEvents (host, not rebuilt).
package com.cobblemon.mod.common.platform.events;

import com.cobblemon.mod.common.api.reactive.EventObservable;

/** Platform events Cobblemon relays; the host posts SERVER_PLAYER_LOGOUT when a player leaves. */
public final class PlatformEvents {
    public static final EventObservable<ServerPlayerEvent> SERVER_PLAYER_LOGOUT = new EventObservable<>();

    private PlatformEvents() {}
}
