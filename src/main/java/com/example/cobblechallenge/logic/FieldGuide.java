/*
 * Grants the field guide recipe to a player with a usage hint, returning 1 when the recipe is
 * granted or already known and 0 when the server has no such recipe.
 */
package com.example.cobblechallenge.logic;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8786;

/** Unlocks the field guide recipe for a player. */
public final class FieldGuide {
    private static final class_2960 RECIPE = class_2960.method_60655("cobble_challenge", "field_guide");
    private FieldGuide() {}

    /**
     * A non-explicit call returns early when method_22845 reports the recipe, so no repeat message
     * is sent. An explicit call re-grants the recipe when it is found and tells the player when it
     * is missing.
     */
    public static int discover(class_3222 player, boolean explicit) {
        if (!explicit && player.method_14253().method_22845(RECIPE)) {
            return 1;
        }
        Optional<class_8786<?>> recipe = player.method_51469().method_8433().method_8130(RECIPE);
        if (recipe.isEmpty()) {
            if (explicit) {
                player.method_7353(class_2561.method_43470("The Field Guide recipe is unavailable on this server."), false);
            }
            return 0;
        }
        player.method_7254(List.of(recipe.get()));
        player.method_7353(class_2561.method_43470("Challenger Field Guide: craft a book + one paper in any order, then right-click to read. Recipe: /ch guide"), false);
        return 1;
    }
}
