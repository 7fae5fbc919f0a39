// Stand-in for Fabric API's ClientPlayNetworking (host, not rebuilt).
package net.fabricmc.fabric.api.client.networking.v1;

import com.google.gson.Gson;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_746;
import net.minecraft.class_8710;

/** Client side of the play channels: global receivers for server payloads, sending to the server. */
public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {}

    /** Registers the receiver of a server-to-client payload type; false if one is already registered. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    /** True while connected to a server that registered a receiver for that id. */
    public static boolean canSend(class_8710.class_9154<?> id) {
        class_310 client = class_310.method_1551();
        // Reads the same process's server receivers directly; Fabric API instead checks the
        // channels the connected server announced.
        return client != null && client.method_1562() != null && ServerPlayNetworking.hasGlobalReceiver(id);
    }

    /** Encodes with the playC2S codec, decodes, and hands the result to the server as from this client's player. */
    public static void send(class_8710 payload) {
        class_310 client = class_310.method_1551();
        if (client == null || client.method_1562() == null) throw new IllegalStateException("Cannot send packets when not in game!");
        // Handed to the server at once in this process after a codec round trip, not sent over a
        // network connection.
        ServerPlayNetworking.deliver(client.serverPlayer, PayloadTypeRegistry.playC2S().transfer(payload));
    }

    /** True when a receiver is registered for that id. */
    public static boolean hasGlobalReceiver(class_8710.class_9154<?> id) {
        return RECEIVERS.containsKey(id);
    }

    /**
     * Host side: a decoded server payload arrives at that player's client (and is printed); its
     * receiver runs on that client's game thread. A payload with no receiver is dropped.
     */
    @SuppressWarnings("unchecked")
    public static void deliver(class_3222 player, class_8710 payload) {
        var handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479());
        class_310 client = class_310.of(player);
        // Unlike Fabric API, each payload reaching a client is printed to standard output, even
        // when no receiver takes it.
        if (client != null) System.out.println("[" + player.method_5820() + "] payload: " + show(payload));
        if (handler == null || client == null) return;
        client.execute(() -> handler.receive(payload, new Context() {
            @Override public class_310 client() { return client; }
            @Override public class_746 player() { return client.field_1724; }
        }));
    }

    /** The payload's type id and its fields as JSON, cut to 400 characters. */
    private static String show(class_8710 payload) {
        String text;
        try {
            text = payload.method_56479().comp_2242() + " " + new Gson().toJson(payload);
        } catch (RuntimeException unreadable) {
            text = payload.toString();
        }
        return text.length() > 400 ? text.substring(0, 400) + "..." : text;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();

        class_746 player();
    }
}
