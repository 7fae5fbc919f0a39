// Stand-in for Cobblemon's PokemonItem (host, not rebuilt).
package com.cobblemon.mod.common.item;

import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/** The {@code cobblemon:pokemon_model} item: stacks that show a Pokémon (icons in screens). */
public final class PokemonItem extends class_1792 {
    private static final PokemonItem MODEL = class_2378.method_10230(class_7923.field_41178,
            class_2960.method_60655("cobblemon", "pokemon_model"), new PokemonItem());

    private PokemonItem() { super(new class_1792.class_1793().method_7889(1)); }

    public static class_1799 from(Pokemon pokemon) { return from(pokemon, 1); }

    /**
     * The Pokémon is ignored here; Cobblemon's stack records its species and aspects.
     */
    public static class_1799 from(Pokemon pokemon, int count) { return new class_1799(MODEL, count); }
}
