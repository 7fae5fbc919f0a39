// Stand-in for Minecraft's ItemPlacementContext (host, not rebuilt).
package net.minecraft;

/** A player placing the stack against a clicked block face. */
public class class_1750 {
    private final class_1657 player;
    private final class_1799 stack;
    private final class_3965 hit;

    public class_1750(class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) {
        this.player = player;
        this.stack = stack;
        this.hit = hit;
    }

    public class_1937 method_8045() { return player.method_37908(); }

    public class_1657 method_8036() { return player; }

    public class_1799 method_8041() { return stack; }

    /** The clicked face. */
    public class_2350 method_8038() { return hit.method_17780(); }

    /** The clicked block when it is air, else the block beside the clicked face. */
    public class_2338 method_8037() {
        class_2338 clicked = hit.method_17777();
        // Only air keeps the clicked position here, while Minecraft also keeps it for replaceable
        // blocks such as grass.
        return method_8045().method_8320(clicked).method_26215() ? clicked : clicked.method_10093(hit.method_17780());
    }
}
