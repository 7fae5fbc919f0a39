// Stand-in for Minecraft's PlayerSkinProvider (host, not rebuilt).
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.function.Supplier;

/**
 * Supplies the skin of a profile. Skins are downloaded from the profile's texture URL, which this
 * process cannot reach, so the supplier gives what the game shows until a download lands: the
 * default skin for the profile's UUID.
 */
public class class_1071 {
    public Supplier<class_8685> method_52858(GameProfile profile) {
        class_8685 fallback = class_1068.method_4648(profile.getId());
        return () -> fallback;
    }
}
