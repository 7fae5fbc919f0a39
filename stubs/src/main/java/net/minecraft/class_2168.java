// Stand-in for Minecraft's ServerCommandSource (host, not rebuilt).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import java.util.function.Supplier;

/** Who runs a command: a player (or the server console when null), with a permission level. */
public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final int level;

    public class_2168(MinecraftServer server, class_3222 player, int level) {
        this.server = server;
        this.player = player;
        this.level = level;
    }

    public MinecraftServer method_9211() { return server; }

    public class_3222 method_44023() { return player; }

    public boolean method_9259(int required) { return level >= required; }

    /** A feedback line to the source (the console's goes to the log). */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        // broadcastToOps is ignored here; Minecraft also sends the line to online operators.
        class_2561 text = feedback.get();
        if (player != null) player.method_7353(text, false); else System.out.println("[log] " + text.getString());
    }

    /** An error line to the source, in red. */
    public void method_9213(class_2561 message) {
        if (player != null) player.method_7353(message.method_27661().method_27692(class_124.field_1061), false);
        else System.out.println("[log] " + message.getString());
    }
}
