// Stand-in for Minecraft's OtherClientPlayerEntity (host, not rebuilt).
package net.minecraft;

import com.mojang.authlib.GameProfile;

/** Another player as a client world shows it. */
public class class_745 extends class_1657 {
    public class_745(class_638 world, GameProfile profile) { super(world, profile); }
}
