// Stand-in for Cobblemon's PokemonStoreManager (host, not rebuilt).
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2487;
import net.minecraft.class_2522;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3441;
import net.minecraft.class_5455;

/**
 * One party and one PC per player UUID, and beside them the player's recipe book (Minecraft's). A
 * player's stores are saved as SNBT, and the recipe ids, under {@code <run>/world/pokemon/} when
 * the player leaves and read back on first use, as the game keeps them in the world save.
 */
public final class PokemonStoreManager {
    private final Map<UUID, PlayerPartyStore> parties = new ConcurrentHashMap<>();
    private final Map<UUID, PCStore> pcs = new ConcurrentHashMap<>();
    /**
     * Recipe books are kept here per player id in this stub; in Minecraft each server player
     * carries its own recipe book.
     */
    private final Map<UUID, class_3441> recipeBooks = new ConcurrentHashMap<>();

    public PlayerPartyStore getParty(class_3222 player) {
        PlayerPartyStore party = getParty(player.method_5667());
        party.setPlayer(player);
        return party;
    }

    /** Host side: the party of a player id (the client party reads it). */
    public PlayerPartyStore getParty(UUID player) {
        load(player);
        return parties.get(player);
    }

    public PCStore getPC(class_3222 player) { return getPC(player.method_5667()); }

    private PCStore getPC(UUID player) {
        load(player);
        return pcs.get(player);
    }

    /** Host side: the recipe book of a player id. */
    public class_3441 getRecipeBook(UUID player) {
        load(player);
        return recipeBooks.get(player);
    }

    private static Path file(UUID player) { return FabricLoader.runDir().resolve("world/pokemon/" + player + ".json"); }

    /** Makes the player's stores on first use, filled from the saved file if there is one. */
    private synchronized void load(UUID player) {
        if (parties.containsKey(player)) return;
        PCStore pc = new PCStore();
        PlayerPartyStore party = new PlayerPartyStore(pc);
        class_3441 recipes = new class_3441();
        pcs.put(player, pc);
        recipeBooks.put(player, recipes);
        parties.put(player, party);
        if (!Files.exists(file(player))) return;
        try {
            JsonObject json = JsonParser.parseString(Files.readString(file(player))).getAsJsonObject();
            JsonArray slots = json.getAsJsonArray("party");
            for (int i = 0; i < slots.size(); i++) if (!slots.get(i).isJsonNull()) party.set(i, read(slots.get(i)));
            for (JsonElement p : json.getAsJsonArray("pc")) pc.add(read(p));
            if (json.has("recipes")) for (JsonElement id : json.getAsJsonArray("recipes")) recipes.unlock(class_2960.method_60654(id.getAsString()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Pokemon read(JsonElement snbt) {
        return new Pokemon().loadFromNBT(class_5455.field_26733, class_2522.method_10718(snbt.getAsString()));
    }

    /** Host side: writes the player's party (six slots), PC and recipe ids to the world save. */
    public void save(UUID player) {
        JsonObject json = new JsonObject();
        JsonArray party = new JsonArray(), pc = new JsonArray(), recipes = new JsonArray();
        for (Pokemon p : getParty(player).getSlots()) party.add(p == null ? JsonNull.INSTANCE : snbt(p));
        for (Pokemon p : getPC(player).all()) pc.add(snbt(p));
        for (class_2960 id : getRecipeBook(player).ids()) recipes.add(id.toString());
        json.add("party", party);
        json.add("pc", pc);
        json.add("recipes", recipes);
        try {
            Files.createDirectories(file(player).getParent());
            Files.writeString(file(player), json.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonElement snbt(Pokemon p) {
        return new JsonPrimitive(p.saveToNBT(class_5455.field_26733, new class_2487()).toString());
    }

    /** Host side: the player whose party holds the Pokémon, or null. */
    public class_3222 ownerOf(Pokemon pokemon) {
        for (PlayerPartyStore party : parties.values()) if (party.get(pokemon.getUuid()) == pokemon) return party.getPlayer();
        return null;
    }

    /** Host side: takes the Pokémon out of every party and PC (a Pokémon lives in one store). */
    public void removeEverywhere(Pokemon pokemon) {
        parties.values().forEach(p -> p.remove(pokemon));
        pcs.values().forEach(p -> p.remove(pokemon));
    }
}
