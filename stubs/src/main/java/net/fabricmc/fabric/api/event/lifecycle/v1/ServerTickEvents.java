// Stand-in for Fabric API's ServerTickEvents (host, not rebuilt).
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

/** The end of each server tick. */
public final class ServerTickEvents {
    public static final Event<EndTick> END_SERVER_TICK = new Event<>(listeners -> server -> {
        for (EndTick l : listeners) l.onEndTick(server);
    });

    private ServerTickEvents() {}

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }
}
