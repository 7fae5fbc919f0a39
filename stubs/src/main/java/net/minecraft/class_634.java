// Stand-in for Minecraft's ClientPlayNetworkHandler (host, not rebuilt).
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.UUID;

/** A client's connection to the server; its player list holds every connected player. */
public class class_634 {
    private final class_640 self;

    class_634(GameProfile profile) { this.self = new class_640(profile, false); }

    /** The list entry of a connected player (each has a client in this process), or null. */
    public class_640 method_2871(UUID id) {
        // Searches the entry each client holds for itself, not a list the server sent to this
        // client.
        for (class_310 client : class_310.CLIENTS) {
            class_634 handler = client.method_1562();
            if (handler != null && handler.self.method_2966().getId().equals(id)) return handler.self;
        }
        return null;
    }
}
