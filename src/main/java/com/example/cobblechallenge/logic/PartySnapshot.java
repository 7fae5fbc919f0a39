/*
 * Converts party backups between stored strings, per-slot data and Pokémon, and compares them.
 * Lists are always padded to six slots, with null marking an empty slot. parse turns strings into
 * slot data. decode rebuilds Pokémon and rejects any entry whose identity is missing, altered or
 * duplicated. sameData and sameSlots test whether stored data still matches.
 */
package com.example.cobblechallenge.logic;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2522;
import net.minecraft.class_5455;

public final class PartySnapshot {
    private PartySnapshot() { }

    /**
     * A null string stays a null slot, so four strings give four parsed entries plus two nulls. A
     * null list or more than six entries is rejected, and errors from method_10718 propagate.
     */
    public static List<class_2487> parse(List<String> values) throws Exception {
        if (values == null || values.size() > 6)
            throw new IllegalArgumentException("Invalid party backup size");
        List<class_2487> result = new ArrayList<>();
        for (String value : values)
            result.add(value == null ? null : class_2522.method_10718(value));
        while (result.size() < 6) result.add(null);
        return result;
    }

    /**
     * Every non-null slot needs a UUID and a Species entry, and the loaded Pokémon must keep that
     * UUID. Any bad slot throws for the whole snapshot, so callers never get a partial party.
     */
    public static List<Pokemon> decode(List<class_2487> snapshot,
            class_5455 registries) {
        if (snapshot == null || snapshot.size() > 6)
            throw new IllegalArgumentException("Invalid party snapshot");
        List<Pokemon> result = new ArrayList<>();
        Set<UUID> identities = new HashSet<>();
        for (class_2487 nbt : snapshot) {
            if (nbt == null) {
                result.add(null);
                continue;
            }
            // Reject entries lacking identity or species
            if (!nbt.method_25928("UUID") || !nbt.method_10545("Species"))
                throw new IllegalArgumentException("Backup lacks Pokemon identity/species");
            Pokemon pokemon = new Pokemon();
            pokemon.loadFromNBT(registries, nbt.method_10553());
            if (!pokemon.getUuid().equals(nbt.method_25926("UUID")))
                throw new IllegalArgumentException("Pokemon identity changed during backup decoding");
            if (!identities.add(pokemon.getUuid()))
                throw new IllegalArgumentException("Duplicate Pokemon identity in backup");
            result.add(pokemon);
        }
        while (result.size() < 6) result.add(null);
        return result;
    }

    /**
     * Two nulls count as equal; a null against data does not.
     */
    public static boolean sameData(class_2487 expected, class_2487 actual) {
        return Objects.equals(expected, actual);
    }

    public static boolean sameSlots(List<class_2487> first, List<class_2487> second) {
        // first must hold exactly six slots, so an unpadded or null list never matches, even
        // against an equal list.
        return first != null && first.size() == 6 && first.equals(second);
    }
}
