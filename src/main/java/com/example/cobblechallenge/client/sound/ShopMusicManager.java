/*
 * Holds at most one shop track in a static field: playMusic queues a new instance only when the
 * field is empty, and stopMusic stops that same instance and clears the field so the next
 * playMusic starts afresh.
 */
package com.example.cobblechallenge.client.sound;

import com.example.cobblechallenge.registry.ModSounds;

import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_310;
import net.minecraft.class_3417;

/** The shop's music, which plays while the shop is open, and the league's click sound. */
public final class ShopMusicManager {
    /** The track now playing, or null. */
    private static class_1113 music;

    private ShopMusicManager() {}

    /** Starts the shop music unless it is already playing, so a rebuilt shop keeps its track. */
    public static void playMusic() {
        if (music != null) return;
        music = class_1109.method_4759(ModSounds.SHOP_MUSIC);
        class_310.method_1551().method_1483().method_4873(music);
    }

    public static void stopMusic() {
        if (music != null) class_310.method_1551().method_1483().method_4870(music);
        music = null;
    }

    public static void playClick() {
        // A new sound instance on each call, never kept in music, so stopMusic does not touch
        // clicks.
        class_310.method_1551().method_1483().method_4873(
                class_1109.method_4758(class_3417.field_15015.comp_349(), 1.0F));
    }
}
