package com.example.cobblechallenge.registry;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

/** The mod's sound events (files listed in assets/cobble_challenge/sounds.json). */
public final class ModSounds {
    private static final class_2960 SHOP_MUSIC_ID = class_2960.method_60655("cobble_challenge", "shop_music");
    /** Streamed while the shop screen is open. */
    public static final class_3414 SHOP_MUSIC = class_3414.method_47908(SHOP_MUSIC_ID);

    private ModSounds() {}

    public static void register() {
        class_2378.method_10230(class_7923.field_41172, SHOP_MUSIC_ID, SHOP_MUSIC);
    }
}
