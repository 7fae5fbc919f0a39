// Stand-in for Minecraft's ServerPlayNetworkHandler (host, not rebuilt).
package net.minecraft;

/** A player's play connection on the server. */
public class class_3244 {
    private final class_3222 player;

    public class_3244(class_3222 player) {
        this.player = player;
    }

    public class_3222 method_32311() { return player; }
}
