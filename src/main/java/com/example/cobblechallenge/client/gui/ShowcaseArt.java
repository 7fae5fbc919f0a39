/*
 * Resolves the textures used to draw showcase cards. Each pin value gets a fixed icon identifier,
 * built once when the class loads. A card owner's face comes from the live player list when the
 * owner is online. Otherwise it uses the default skin for their UUID when the card stores no skin,
 * or a skin fetched from the card's stored textures and cached per card.
 */
package com.example.cobblechallenge.client.gui;

import com.example.cobblechallenge.showcase.ShowcaseCard;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.minecraft.class_1068;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_8685;

public final class ShowcaseArt {
    private static final EnumMap<ShowcaseCard.Pin, class_2960> PINS =
            new EnumMap<>(ShowcaseCard.Pin.class);
    /**
     * Weak keys let cached skin suppliers go once their card is no longer referenced.
     */
    private static final Map<ShowcaseCard, Supplier<class_8685>> OFFLINE = new WeakHashMap<>();

    static {
        for (ShowcaseCard.Pin pin : ShowcaseCard.Pin.values()) {
            // For example, a pin named SEAL maps to textures/gui/showcase/seal.png.
            PINS.put(pin, class_2960.method_60655("cobble_challenge",
                    "textures/gui/showcase/" + pin.name().toLowerCase(Locale.ROOT) + ".png"));
        }
    }

    public static class_2960 pin(ShowcaseCard.Pin pin) {
        return PINS.get(pin);
    }

    public static class_2960 face(ShowcaseCard card) {
        UUID id = card.owner();
        class_634 network = class_310.method_1551().method_1562();
        class_640 entry = network == null ? null : network.method_2871(id);
        if (entry != null) {
            return entry.method_52810().comp_1626();
        }
        if (card.skin().isEmpty()) {
            return class_1068.method_4648(id).comp_1626();
        }
        // Offline owners: build the skin from the textures stored on the card
        return OFFLINE.computeIfAbsent(card, shown -> {
            GameProfile profile = new GameProfile(shown.owner(), shown.name());
            profile.getProperties().put("textures", new Property(
                    "textures", shown.skin(), shown.signature()));
            return class_310.method_1551().method_1582().method_52858(profile);
        }).get().comp_1626();
    }

    private ShowcaseArt() {
    }
}
