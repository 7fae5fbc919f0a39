/*
 * Persists each player's in-progress Draft selection as a JSON journal under the config directory
 * and validates it on every load and every save. A journal holds the current selection and an
 * optional pending one, which is its next paid reroll; resolve picks between the two using a
 * points receipt. pause and resume move a selection between SELECTING and PAUSED, and resume
 * replaces backupHash with a SHA-256 fingerprint of the party passed in. check validates both
 * selections and ties pending to current; load throws and save returns false for any journal that
 * fails it.
 */
package com.example.cobblechallenge.logic;

import com.example.cobblechallenge.network.StartDraftPayload;
import com.example.cobblechallenge.util.AtomicFileHelper;
import com.example.cobblechallenge.util.PointData;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

/**
 * One journal file per player holding the Draft selection in progress, so a pause, a disconnect
 * or a crash never loses the picks, the offer shown or the paid rerolls. A reroll journals the
 * paid-for offer as {@code pending} beside {@code current} before any point is taken; the points
 * ledger's receipt then decides which of the two is real.
 */
public final class DraftSelectionJournal {
    /** phase is SELECTING, PAUSED, BATTLE or CLOSED; picked and options hold Pokémon NBT strings. */
    public record Selection(UUID player, UUID session, String backupHash, String phase, int round, int rerolls,
                            long offer, List<String> picked, List<String> options,
                            List<StartDraftPayload.DraftOption> views) {}
    /**
     * pending may be null; when present, check requires it to share current's session, to be
     * SELECTING and to have exactly one more reroll.
     */
    public record Journal(Selection current, Selection pending) {}

    private static final Gson GSON = new Gson();
    /**
     * The only phase values validate accepts.
     */
    private static final Set<String> PHASES = Set.of("SELECTING", "PAUSED", "BATTLE", "CLOSED");
    private DraftSelectionJournal() {}

    /**
     * One file per player, named by the UUID's string form.
     */
    private static File file(UUID player) { return FabricLoader.getInstance().getConfigDir()
        .resolve("cobble_challenge/recovery/draft/journal/" + player + ".json").toFile(); }

    /** Null when the player has no journal; an unreadable or invalid one throws and stays on disk. */
    public static Journal load(UUID player) throws IOException {
        File file = file(player);
        if (!file.exists()) return null;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            // An empty file parses to null, which check rejects as an IOException. Gson parse
            // failures are RuntimeExceptions that the catch rewraps, so callers only ever see
            // IOException, and this method never deletes the file.
            Journal journal = GSON.fromJson(reader, Journal.class);
            check(journal, player);
            return journal;
        } catch (RuntimeException e) { throw new IOException("Unreadable Draft selection journal; kept untouched", e); }
    }

    /** The pending selection once the receipt shows its reroll was paid, else the current one. */
    public static Selection resolve(Journal journal, PointData.DraftReceipt receipt) {
        Selection pending = journal.pending();
        // Example: current has 2 rerolls and pending has 3. A receipt for the same session
        // counting 3 means the reroll was charged, so pending is used; a receipt still at 2, or no
        // receipt, falls back to current.
        return pending != null && receipt != null && pending.session().equals(receipt.session())
                && receipt.count() == pending.rerolls() ? pending : journal.current();
    }

    /** Writes the journal atomically; false when it is invalid or the write fails. */
    public static boolean save(Journal journal) {
        try {
            // A journal whose current is null throws NullPointerException here, and the catch
            // turns that into false, so such a journal is never written.
            check(journal, journal.current().player());
            return AtomicFileHelper.writeJson(file(journal.current().player()), GSON, journal, "Draft selection journal");
        } catch (IOException | RuntimeException e) { return false; }
    }

    /** Only a selection still being chosen can pause. */
    public static Selection pause(Selection s) {
        // Pausing an already paused selection is allowed and returns an equal copy; BATTLE and
        // CLOSED throw.
        if (!s.phase().equals("SELECTING") && !s.phase().equals("PAUSED"))
            throw new IllegalStateException("Cannot pause a Draft in phase " + s.phase());
        // backupHash is carried over unchanged; only resume replaces it.
        return with(s, "PAUSED", s.backupHash());
    }

    /** Selecting again against a new original party; session, round, picks and rerolls are kept. */
    public static Selection resume(Selection s, List<String> originals) {
        if (!s.phase().equals("PAUSED")) throw new IllegalStateException("Only a paused Draft can resume");
        // The old backupHash is dropped for the fingerprint of originals, so after a resume it
        // describes the party passed to that resume.
        return with(s, "SELECTING", fingerprint(originals));
    }

    /** SHA-256 (hex) of the party slots; empty slots count as null entries. */
    public static String fingerprint(List<String> slots) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (String slot : slots) {
                // Length-prefixed, so no two different lists hash the same input.
                byte[] bytes = slot == null ? new byte[0] : slot.getBytes(StandardCharsets.UTF_8);
                // Example: a slot "ab" feeds "2:" and then "ab". A null slot feeds "-1:" and no
                // bytes, a prefix that no real slot length can produce.
                digest.update((slot == null ? "-1:" : bytes.length + ":").getBytes(StandardCharsets.UTF_8));
                digest.update(bytes);
            }
            // HexFormat.of() prints lowercase, giving 64 characters, which is the exact form
            // validate requires of backupHash.
            return HexFormat.of().formatHex(digest.digest());
        } catch (java.security.NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }

    /** Refuses a selection owned by another player or with missing or out-of-range content. */
    public static void validate(Selection s, UUID player) throws IOException {
        // A null selection or a null player is reported the same way as a selection owned by
        // someone else.
        if (s == null || player == null || !player.equals(s.player())) throw new IOException("Draft selection belongs to another player");
        // Only SELECTING and PAUSED selections must pass the resume check; BATTLE and CLOSED ones
        // face only the structural limits.
        boolean choosing = "SELECTING".equals(s.phase()) || "PAUSED".equals(s.phase());
        // Limits: round 1 to 6, rerolls not negative, at most 6 picks, 3 options and 3 views, with
        // no null elements, and each view has every field set and at most 64 moves. canResume is
        // given the round as its own view round, so it only checks that picks equal round - 1 and
        // that the 1 to 3 options match the number of views. Example: round 4 SELECTING with 3
        // picks, 2 options and 2 views passes.
        if (s.session() == null || s.backupHash() == null || !s.backupHash().matches("[0-9a-f]{64}")
                || !PHASES.contains(s.phase()) || s.round() < 1 || s.round() > 6 || s.rerolls() < 0
                || !whole(s.picked(), 6) || !whole(s.options(), 3) || !whole(s.views(), 3)
                || s.views().stream().anyMatch(v -> Stream.of(v.speciesName(), v.speciesTranslationKey(), v.type1(),
                        v.type2(), v.moves()).anyMatch(Objects::isNull) || !whole(v.moves(), 64))
                || choosing && !DraftResumeState.canResume(s.round(), s.picked().size(), s.options().size(),
                        s.round(), s.views().size()))
            throw new IOException("Damaged Draft selection");
    }

    /** A pending selection must be the next paid reroll of the current one. */
    private static void check(Journal journal, UUID player) throws IOException {
        if (journal == null) throw new IOException("Empty Draft selection journal");
        validate(journal.current(), player);
        Selection pending = journal.pending();
        if (pending == null) return;
        validate(pending, player);
        // Example: current at 2 rerolls needs a pending selection of the same session in SELECTING
        // at exactly 3. A pending selection that is PAUSED, or at 4, rejects the whole journal.
        if (!pending.session().equals(journal.current().session()) || !pending.phase().equals("SELECTING")
                || pending.rerolls() != journal.current().rerolls() + 1)
            throw new IOException("Draft reroll journal does not follow its selection");
    }

    /**
     * True for a non-null list of at most max elements, none of them null; an empty list passes.
     */
    private static boolean whole(List<?> list, int max) {
        return list != null && list.size() <= max && list.stream().noneMatch(Objects::isNull);
    }

    /**
     * Copies every field except phase and backupHash. The lists are passed on by reference, not
     * copied.
     */
    private static Selection with(Selection s, String phase, String backupHash) {
        return new Selection(s.player(), s.session(), backupHash, phase, s.round(), s.rerolls(), s.offer(),
                s.picked(), s.options(), s.views());
    }
}
