// Stand-in for Minecraft's PlayerListEntry (host, not rebuilt).
package net.minecraft;

import com.mojang.authlib.GameProfile;

/** A connected player as the client's player list knows it. */
public class class_640 {
    private final GameProfile profile;

    /**
     * secureChatEnforced is dropped in this stub; the game keeps it.
     */
    public class_640(GameProfile profile, boolean secureChatEnforced) { this.profile = profile; }

    public GameProfile method_2966() { return profile; }

    /** The listed player's skin: the default one for its UUID (skins are not downloaded here). */
    public class_8685 method_52810() { return class_1068.method_4648(profile.getId()); }
}
