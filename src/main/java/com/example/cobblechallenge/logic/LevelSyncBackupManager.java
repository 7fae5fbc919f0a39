/*
 * Keeps a JSON journal of each player's team levels, keyed by owner UUID and then Pokémon UUID, so
 * scaled Pokémon can be put back later. recordSync and record add an owner's team and write the
 * journal at once. scale tags a Pokémon with MARKER before changing its level. restoreActive and
 * restoreIfPending find tagged Pokémon, restore them and clear the tag. A restored team is written
 * to a per-owner archive by retire before it leaves the journal, so a tagged Pokémon found later
 * can still be matched. A journal that fails to load blocks writes and restores until a later load
 * succeeds.
 */
package com.example.cobblechallenge.logic;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.PokemonStoreManager;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.cobblechallenge.CobbleChallengeMod;
import com.example.cobblechallenge.util.AtomicFileHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class LevelSyncBackupManager {
    private static final Gson GSON = new Gson();
    /**
     * Journal shape is owner → (Pokémon UUID → snapshot). TEAM below is one inner map, which is
     * also the shape of an archive file.
     */
    private static final java.lang.reflect.Type JOURNAL =
            new TypeToken<Map<UUID, Map<UUID, LevelSnapshot>>>() {}.getType();
    private static final java.lang.reflect.Type TEAM =
            new TypeToken<Map<UUID, LevelSnapshot>>() {}.getType();

    private static final File BACKUP_FILE = FabricLoader.getInstance().getConfigDir()
            .resolve("cobble_challenge_active_level_syncs.json").toFile();
    /**
     * Key in each Pokémon's persistent data. marked() tests for it, and restore removes it once
     * the original values are back.
     */
    private static final String MARKER = "cobble_challenge_level_session";
    /**
     * In-memory journal; record and retire change it and then call write(), undoing the change if
     * the write fails.
     */
    private static Map<UUID, Map<UUID, LevelSnapshot>> activeSyncs = new HashMap<>();
    /**
     * False after a failed load. save, record, removeSync and restoreActive then do nothing or
     * refuse, and hasPending reports every player as pending, so the unreadable file is not
     * overwritten.
     */
    private static boolean readable = true;
    /**
     * Result of the most recent write; retryFailedSave only writes again while this is true.
     */
    private static boolean writeFailed;

    /**
     * One archive per owner, holding the most recently retired team; each retire replaces it.
     */
    private static File archive(UUID owner) {
        return FabricLoader.getInstance().getConfigDir()
                .resolve("cobble_challenge/recovery/levels/" + owner + ".json").toFile();
    }

    /**
     * A valid team has one to six entries and no null keys or values, so an empty map and a
     * seven-entry map both fail.
     */
    private static void validate(Map<UUID, LevelSnapshot> team) throws IOException {
        if (team == null || team.isEmpty() || team.size() > 6
                || team.entrySet().stream().anyMatch(e -> e.getKey() == null || e.getValue() == null)) {
            throw new IOException("Invalid level backup team");
        }
    }

    /**
     * activeSyncs is replaced only after the whole file parses and every team validates; any
     * failure keeps the old map and leaves the file untouched. A missing file changes nothing.
     */
    public static synchronized void load() {
        if (!BACKUP_FILE.exists()) return;
        try (BufferedReader reader = Files.newBufferedReader(BACKUP_FILE.toPath())) {
            Map<UUID, Map<UUID, LevelSnapshot>> loaded = GSON.fromJson(reader, JOURNAL);
            if (loaded == null || loaded.containsKey(null)) throw new IOException("Invalid level journal");
            for (Map<UUID, LevelSnapshot> team : loaded.values()) validate(team);
            // Copied into a HashMap because record and retire add and remove owners.
            activeSyncs = new HashMap<>(loaded);
            readable = true;
        } catch (Exception e) {
            readable = false;
            CobbleChallengeMod.LOGGER.error("Unreadable level journal; original file preserved", e);
        }
    }

    public static synchronized void save() { if (readable) write(); }
    public static synchronized void retryFailedSave() { if (writeFailed) save(); }

    private static boolean write() {
        writeFailed = !AtomicFileHelper.writeJson(BACKUP_FILE, GSON, activeSyncs, "level sync backups");
        return !writeFailed;
    }

    /**
     * Refuses when the journal is unreadable or the owner already has a pending entry, so an
     * earlier backup is never overwritten. An empty team returns without recording. Map.copyOf
     * throws on null keys or values. If the write fails the entry is removed again, so memory
     * never holds a team that is not on disk.
     */
    static synchronized void record(UUID owner, Map<UUID, LevelSnapshot> team) {
        if (readable && !activeSyncs.containsKey(owner)) {
            if (team.isEmpty()) return;
            if (owner == null || team.size() > 6) throw new IllegalArgumentException("Invalid level backup");
            activeSyncs.put(owner, Map.copyOf(team));
            if (!write()) {
                activeSyncs.remove(owner);
                throw new IllegalStateException("Could not persist original levels and XP");
            }
            return;
        }
        throw new IllegalStateException("Previous level recovery still pending");
    }

    /**
     * Each level becomes a snapshot with its other two fields null; for example {a→50, b→30}
     * records two such snapshots. A null or empty map does nothing.
     */
    public static synchronized void recordSync(UUID owner, Map<UUID, Integer> levels) {
        if (levels == null || levels.isEmpty()) return;
        Map<UUID, LevelSnapshot> team = new HashMap<>();
        levels.forEach((id, level) -> team.put(id, new LevelSnapshot(level, null, null)));
        record(owner, team);
    }

    /**
     * Archive first, journal second: if the journal write fails the team is put back, so it stays
     * pending and still matches the file. Returns false if either write fails.
     */
    private static boolean retire(UUID owner, Map<UUID, LevelSnapshot> team) {
        if (!AtomicFileHelper.writeJson(archive(owner), GSON, team, "level recovery archive")) return false;
        activeSyncs.remove(owner);
        if (write()) return true;
        activeSyncs.put(owner, team);
        return false;
    }

    /**
     * The retire result is ignored; on failure the team simply stays pending.
     */
    public static synchronized void removeSync(UUID owner) {
        Map<UUID, LevelSnapshot> team = activeSyncs.get(owner);
        if (readable && team != null) retire(owner, team);
    }

    public static synchronized boolean hasPending(UUID id) { return !readable || activeSyncs.containsKey(id); }

    /**
     * A Pokémon already at the target gets no marker. The marker is written before setLevel so a
     * changed level is never left untagged, and a level that setLevel did not accept throws.
     */
    static void scale(Pokemon pokemon, int target, LevelSnapshot original) {
        if (pokemon.getLevel() == target) return;
        pokemon.getPersistentData().method_25927(MARKER, original.session());
        pokemon.setLevel(target);
        if (pokemon.getLevel() != target) throw new IllegalStateException("Target level rejected");
    }

    static boolean marked(Pokemon pokemon) { return pokemon.getPersistentData().method_10545(MARKER); }

    /**
     * A saved level above Cobblemon's current maximum throws when the Pokémon is marked or the
     * snapshot has no session. restoreActive catches that, so the journal entry survives.
     * restoreValues receives the marker state, any stored marker value and level/XP accessors.
     */
    private static void restore(Pokemon pokemon, LevelSnapshot snapshot) {
        class_2487 data = pokemon.getPersistentData();
        boolean wasMarked = marked(pokemon);
        if ((wasMarked || snapshot.session() == null)
                && snapshot.level() > Cobblemon.INSTANCE.getConfig().getMaxPokemonLevel()) {
            throw new IllegalStateException("Saved level exceeds Cobblemon's current limit; backup preserved");
        }
        snapshot.restoreValues(wasMarked,
                data.method_25928(MARKER) ? data.method_25926(MARKER) : null, pokemon::getLevel,
                pokemon::setLevel, pokemon::getExperience, pokemon::setExperience$common);
        if (wasMarked) {
            data.method_10551(MARKER);
            pokemon.onChange(null);
        }
    }

    /**
     * Returns true when the owner has nothing pending and false while the journal is unreadable.
     * Each Pokémon is looked up in the party first, then in the PC, which is fetched at most once.
     * A Pokémon found in neither place makes the result false without stopping the others. Any
     * exception is logged and leaves the entry in the journal.
     */
    static synchronized boolean restoreActive(class_3222 player) {
        if (!readable) return false;
        UUID owner = player.method_5667();
        Map<UUID, LevelSnapshot> team = activeSyncs.get(owner);
        if (team == null) return true;
        try {
            PokemonStoreManager storage = Cobblemon.INSTANCE.getStorage();
            PlayerPartyStore party = storage.getParty(player);
            PCStore pc = null;
            boolean complete = true;
            for (var entry : team.entrySet()) {
                Pokemon pokemon = party.get(entry.getKey());
                if (pokemon == null) {
                    if (pc == null) pc = storage.getPC(player);
                    pokemon = pc.get(entry.getKey());
                }
                if (pokemon == null) { complete = false; continue; }
                restore(pokemon, entry.getValue());
            }
            // The team is retired only when every Pokémon was found and restored.
            return complete && retire(owner, team);
        } catch (Exception e) {
            CobbleChallengeMod.LOGGER.error("Level recovery incomplete for {}", owner, e);
            return false;
        }
    }

    /**
     * A pending journal entry (or an unreadable journal) goes through restoreActive. Otherwise
     * only the party is scanned for Pokémon still marked from an already-retired team, and those
     * are matched against the archive file. A missing or invalid archive, or a Pokémon with no
     * entry in it, throws and leads to the administrator message.
     */
    public static synchronized void restoreIfPending(class_3222 player) {
        if (player == null) return;
        UUID owner = player.method_5667();
        try {
            if (hasPending(owner)) {
                player.method_7353(class_2561.method_43470(restoreActive(player)
                        ? "§dYour original Pokémon levels have been restored."
                        : "§cLevel recovery is pending. Your backup has been kept; contact an administrator."), false);
                return;
            }
            // Read lazily, at most once, and only when a marked Pokémon exists.
            Map<UUID, LevelSnapshot> archived = null;
            for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(player)) {
                if (!marked(pokemon)) continue;
                if (archived == null) {
                    try (BufferedReader reader = Files.newBufferedReader(archive(owner).toPath())) {
                        archived = GSON.fromJson(reader, TEAM);
                        validate(archived);
                    }
                }
                LevelSnapshot entry = archived.get(pokemon.getUuid());
                if (entry == null) throw new IOException("No matching original for " + pokemon.getUuid());
                restore(pokemon, entry);
            }
        } catch (Exception e) {
            CobbleChallengeMod.LOGGER.error("Cannot safely recover levels for {}", owner, e);
            player.method_7353(class_2561.method_43470(
                    "§cLevel recovery requires administrator review; backup preserved."), false);
        }
    }
}
