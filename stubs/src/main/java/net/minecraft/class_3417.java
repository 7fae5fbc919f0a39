// Stand-in for Minecraft's SoundEvents (host, not rebuilt).
package net.minecraft;

/** The vanilla sounds the mod plays. */
public final class class_3417 {
    public static final class_3414 field_14627 = class_3414.method_47908(class_2960.method_60654("entity.experience_orb.pickup"));
    public static final class_3414 field_14709 = class_3414.method_47908(class_2960.method_60654("entity.player.levelup"));
    /**
     * A direct, unregistered entry in this stub, unlike the game, where it is a registered
     * reference.
     */
    public static final class_6880<class_3414> field_15015 = class_6880.method_40223(class_3414.method_47908(class_2960.method_60654("ui.button.click")));
    public static final class_3414 field_15195 = class_3414.method_47908(class_2960.method_60654("ui.toast.challenge_complete"));

    private class_3417() {}
}
