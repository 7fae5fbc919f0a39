/*
 * Stores and checks per-player JSON archives used to recover a Draft session: the player's
 * original party entries and the ids of loaned Pokemon. load() and save() both run validate(),
 * which checks ownership, party size, Pokemon identities and the overlap between originals and
 * loans. Failures surface as IOException.
 */
package com.example.cobblechallenge.logic;

import com.example.cobblechallenge.util.AtomicFileHelper;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2487;

public final class DraftRecoveryArchive {
    /**
     * originals holds serialized party entries for PartySnapshot.parse, and temporaryIds holds the
     * loaned Pokemon ids.
     */
    public record Entry(UUID player, UUID session, List<String> originals, Set<UUID> temporaryIds) {}
    private static final Gson GSON = new Gson();
    private DraftRecoveryArchive() {}
    /**
     * Each player has one archive file, named after their UUID.
     */
    private static File file(UUID player) { return FabricLoader.getInstance().getConfigDir()
        .resolve("cobble_challenge/recovery/draft/" + player + ".json").toFile(); }
    /**
     * Returns null when no archive exists. Parse or validation failures become IOException, and
     * the file is not touched.
     */
    public static Entry load(UUID player) throws IOException { File file = file(player); if (!file.exists()) return null;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Entry entry = GSON.fromJson(reader, Entry.class); validate(entry, player); return entry;
        } catch (RuntimeException e) { throw new IOException("Unreadable Draft archive; kept untouched", e); } }
    /**
     * The archive must belong to the given player, have a session, and hold at most 6 originals.
     * Each non-null original needs a UUID and a Species, with no repeated UUIDs. No original may
     * also be a loan, and no loan id may be null.
     */
    public static void validate(Entry entry, UUID player) throws IOException {
        if (entry == null || !player.equals(entry.player()) || entry.session() == null || entry.originals() == null
                || entry.originals().size() > 6 || entry.temporaryIds() == null) throw new IOException("Invalid or wrongly owned Draft recovery archive");
        try { var originals = new HashSet<UUID>();
            // empty party slots are skipped
            for (class_2487 tag : PartySnapshot.parse(entry.originals()))
                if (tag != null && (!tag.method_25928("UUID") || !tag.method_10545("Species") || !originals.add(tag.method_25926("UUID"))))
                    throw new IllegalArgumentException("Missing or duplicated original Pokemon identity");
            if (!Collections.disjoint(originals, entry.temporaryIds())) throw new IllegalArgumentException("A real Pokemon cannot also be a loaned Pokemon");
        } catch (Exception e) { throw new IOException("Unreadable original Pokemon in Draft archive; kept untouched", e); }
        if (entry.temporaryIds().stream().anyMatch(Objects::isNull)) throw new IOException("Invalid temporary Pokemon identity in Draft archive"); }
    /**
     * Validates against the entry's own player before the atomic write, then returns the writer's
     * result.
     */
    public static boolean save(Entry entry) throws IOException { validate(entry, entry.player()); return AtomicFileHelper.writeJson(file(entry.player()), GSON, entry, "Draft recovery archive"); }
}
