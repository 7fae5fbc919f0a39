// Stand-in for Fabric API's ServerPlayNetworking (host, not rebuilt).
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Server side of the play channels: global receivers for client payloads, sending to clients. */
public final class ServerPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {}

    /** Registers the receiver of a client-to-server payload type; false if one is already registered. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    /** Encodes with the playS2C codec, decodes, and hands the result to the player's client. */
    public static void send(class_3222 player, class_8710 payload) {
        ClientPlayNetworking.deliver(player, PayloadTypeRegistry.playS2C().transfer(payload));
    }

    /** True when the player's client registered a receiver for that id. */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> id) {
        // The player argument is ignored here, so any registered client receiver counts, unlike
        // Fabric API, which checks the channels that this player's own connection announced.
        return ClientPlayNetworking.hasGlobalReceiver(id);
    }

    /** True when a server receiver is registered for that id (what a client may send). */
    public static boolean hasGlobalReceiver(class_8710.class_9154<?> id) {
        return RECEIVERS.containsKey(id);
    }

    /** Host side: a decoded client payload arrives from that player; runs its global receiver. */
    @SuppressWarnings("unchecked")
    public static void deliver(class_3222 player, class_8710 payload) {
        var handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479());
        if (handler == null) return;
        MinecraftServer server = player.method_5682();
        handler.receive(payload, new Context() {
            @Override public class_3222 player() { return player; }
            @Override public MinecraftServer server() { return server; }
        });
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_3222 player();

        MinecraftServer server();
    }
}
