// Stand-in for Minecraft's PlayerEntity (host, not rebuilt).
package net.minecraft;

import com.mojang.authlib.GameProfile;

/** A player: game profile (name and UUID) and inventory. */
public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661();

    protected class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.field_6097, world);
        this.profile = profile;
        this.field_6021 = profile.getId();
    }

    public GameProfile method_7334() { return profile; }

    public class_1661 method_31548() { return inventory; }

    @Override public class_1799 method_6047() { return inventory.method_7391(); }

    @Override public class_2561 method_5477() { return class_2561.method_43470(profile.getName()); }

    @Override public String method_5820() { return profile.getName(); }

    /** Shows a message to this player (chat, or the action bar when overlay is set). */
    public void method_7353(class_2561 message, boolean overlay) {}

    public boolean method_7325() { return false; }

    /** Throws a stack out of the inventory onto the ground in front of the player. */
    public void method_7328(class_1799 stack, boolean retainOwnership) {}
}
