// Stand-in for Fabric API's PayloadTypeRegistry (host, not rebuilt).
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The codecs of the play payload types, one registry a direction. */
public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry S2C = new PayloadTypeRegistry();
    private static final PayloadTypeRegistry C2S = new PayloadTypeRegistry();
    private final Map<class_8710.class_9154<?>, class_9139<? super class_9129, ?>> codecs = new ConcurrentHashMap<>();

    public static PayloadTypeRegistry playS2C() { return S2C; }

    public static PayloadTypeRegistry playC2S() { return C2S; }

    /** Registers a payload type; a type id may be registered once. */
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super class_9129, T> codec) {
        if (codecs.putIfAbsent(id, codec) != null) throw new IllegalArgumentException("Packet type " + id + " is already registered!");
    }

    /**
     * Host side: encodes the payload with its registered codec into a fresh buffer and returns
     * what the codec decodes from it, as the other side of the connection receives it. Throws
     * IllegalArgumentException for a payload type not registered in this direction.
     */
    @SuppressWarnings("unchecked")
    public <P extends class_8710> P transfer(P payload) {
        var codec = (class_9139<class_9129, P>) codecs.get(payload.method_56479());
        if (codec == null) throw new IllegalArgumentException("Payload type " + payload.method_56479() + " is not registered in this direction");
        class_9129 buf = new class_9129(Unpooled.buffer());
        try {
            codec.encode(buf, payload);
            P decoded = codec.decode(buf);
            // Bytes left unread fail the transfer, as Minecraft rejects a packet larger than its
            // decoder reads.
            if (buf.isReadable()) throw new IllegalStateException(buf.readableBytes() + " bytes left after reading " + payload.method_56479());
            return decoded;
        } finally {
            buf.release();
        }
    }
}
