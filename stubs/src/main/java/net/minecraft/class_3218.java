// Stand-in for Minecraft's ServerWorld (host, not rebuilt).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

/** The server's world. */
public class class_3218 extends class_1937 {
    private final MinecraftServer server;

    public class_3218(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    @Override public MinecraftServer method_8503() { return server; }

    public class_1863 method_8433() { return server.method_3772(); }
}
