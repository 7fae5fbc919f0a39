/*
 * Runs a six-round draft in which a player picks a temporary team from generated offers, while
 * keeping the original party recoverable across crashes, pauses and failed writes. The original
 * slots are held twice: parsed in savedParties and as strings in persistentParties, which is
 * written to a JSON backup file. Offer and pick state goes to DraftSelectionJournal, and the
 * finished temporary team is listed in DraftRecoveryArchive. startDraft snapshots the party and
 * sends round one, handlePick advances rounds and swaps in the drafted team after the sixth pick,
 * and handleReroll replaces an offer for points. restoreParty, restoreSnapshot and
 * cleanupDraftState put the original team back and retire its backup.
 */
package com.example.cobblechallenge.logic;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.cobblechallenge.CobbleChallengeMod;
import com.example.cobblechallenge.network.StartDraftPayload;
import com.example.cobblechallenge.util.AtomicFileHelper;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.example.cobblechallenge.util.PointManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Drafter encounter: a persisted six-round selection of a temporary team.
 * <p>
 * Starting a draft snapshots the original party to disk. Each round offers
 * three generated Pokémon; the selection is journaled so it can be resumed,
 * paused or rerolled. After the sixth pick the drafted team replaces the
 * party for the draft battle, and the original party is restored afterwards.
 */
public class DraftHandler {

    /**
     * Pretty-printing Gson used both to read the backup file in load and to write it through
     * AtomicFileHelper.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Backup document in the config directory: a JSON map from player UUID to that player's
     * encoded party slots.
     */
    private static final File BACKUP_FILE = FabricLoader.getInstance().getConfigDir()
            .resolve("cobble_challenge_draft_backups.json").toFile();

    /**
     * Parsed original slots per player; restoreParty uses an entry here to restore directly
     * instead of going through crash recovery.
     */
    private static final Map<UUID, List<class_2487>> savedParties = new HashMap<>();
    /**
     * String form of each original party, the map saveDiskBackup writes; load replaces the whole
     * map, and any entry makes hasPendingDraft true.
     */
    private static Map<UUID, List<String>> persistentParties = new ConcurrentHashMap<>();
    /**
     * False after a failed load; saveDiskBackup then refuses to write so the unreadable file is
     * kept, and every player counts as having a pending draft.
     */
    private static boolean backupsReadable = true;
    /**
     * Result of the last save attempt, read by retryFailedSave.
     */
    private static boolean writeFailed;
    /**
     * Pokémon picked so far in the current draft, in pick order.
     */
    private static final Map<UUID, List<Pokemon>> draftingTeams = new HashMap<>();
    /**
     * Current round per player, from 1 to 6; removed once the sixth pick swaps in the team.
     */
    private static final Map<UUID, Integer> draftRounds = new HashMap<>();
    /**
     * Entity the draft was started with; picks and rerolls require the player to be near it.
     */
    private static final Map<UUID, class_1297> draftingNpcs = new HashMap<>();
    /**
     * Pokémon of the current offer, index-aligned with the option views so a pick index maps to
     * the same candidate the client saw.
     */
    private static final Map<UUID, List<Pokemon>> draftOptionsCache = new HashMap<>();
    private static final Map<UUID, StartDraftPayload> draftViews = new HashMap<>();
    /**
     * System.nanoTime of the last reroll attempt, used for the one-second throttle in
     * handleReroll.
     */
    private static final Map<UUID, Long> rerollAttempts = new HashMap<>();
    /**
     * Last selection written to the journal; its session and reroll count set the reroll price and
     * are matched against the reroll receipt.
     */
    private static final Map<UUID, DraftSelectionJournal.Selection> selections = new HashMap<>();

    /** Generated Pokémon paired with the views sent to the client. */
    private record GeneratedOptions(List<Pokemon> pokemon, List<StartDraftPayload.DraftOption> views) {}

    /** Load original-party backups from disk. */
    public static synchronized void load() {
        // A missing file leaves the empty map and readable state in place.
        if (!BACKUP_FILE.exists())
            return;
        try (FileReader reader = new FileReader(BACKUP_FILE)) {
            Type type = new TypeToken<Map<UUID, List<String>>>() {
            }.getType();
            Map<UUID, List<String>> loaded = GSON.fromJson(reader, type);
            // A document that deserialises to null is treated as a read failure, not as an empty
            // backup set.
            if (loaded == null)
                throw new java.io.IOException("Empty Draft backup document");
            for (var entry : loaded.entrySet()) {
                if (entry.getKey() == null)
                    throw new java.io.IOException("Missing backup owner");
                // Each entry is parsed only to validate it; one bad entry fails the whole load
                // instead of being dropped silently.
                PartySnapshot.parse(entry.getValue());
            }
            // Installed only after every entry passed, so a partly bad file never replaces the
            // map.
            persistentParties = new ConcurrentHashMap<>(loaded);
            backupsReadable = true;
        } catch (Exception e) {
            // The file is not rewritten here; staying unreadable blocks saves and new drafts until
            // it can be loaded.
            backupsReadable = false;
            CobbleChallengeMod.LOGGER.error("Failed to load draft backups; writes and new Drafts disabled", e);
        }
    }

    /** Save original-party backups to disk. */
    public static synchronized boolean saveDiskBackup() {
        // Writing now would overwrite a file that could not be read, so the save is refused and
        // reported as failed.
        if (!backupsReadable)
            return false;
        writeFailed = !AtomicFileHelper.writeJson(BACKUP_FILE, GSON, persistentParties, "draft backups");
        return !writeFailed;
    }

    public static synchronized void retryFailedSave() {
        // Retries only when the last save failed; otherwise nothing is written.
        if (writeFailed)
            saveDiskBackup();
    }

    /**
     * Returns true if the player is currently in a draft, has a pending
     * backup restoration, or the backup file could not be read.
     */
    public static boolean hasPendingDraft(UUID uuid) {
        // Unreadable backups make this true for any UUID, so callers treat every player as having
        // a draft to protect.
        return !backupsReadable
                || persistentParties.containsKey(uuid) || savedParties.containsKey(uuid);
    }

    /**
     * Check for backups and restore if necessary.
     */
    public static void checkCrashRecovery(class_3222 player) {
        // Recovery order: an unreadable file only warns; a paused journal retires the backup; a
        // selecting journal rebuilds draft memory and leaves the party alone; otherwise the party
        // is restored from the backup map or, failing that, from the recovery archive.
        if (player == null)
            return;

        UUID uuid = player.method_5667();
        if (!backupsReadable) {
            player.method_7353(class_2561
                    .method_30163("§cDraft backup file is unreadable. Contact an administrator; it has not been overwritten."),
                    false);
            return;
        }
        try {
            var pendingJournal = DraftSelectionJournal.load(uuid);
            // The journal is resolved against the reroll receipt from PointManager before its
            // phase is read.
            if (pendingJournal != null
                    && DraftSelectionJournal.resolve(pendingJournal, PointManager.draftReceipt(uuid))
                    .phase().equals("PAUSED")) {
                // A paused selection keeps its choices in the journal, so only the party backup
                // needs retiring here.
                releaseSelectionForOtherMode(player);
                return;
            }
            // Returns true when a SELECTING journal matches the backup; a mismatch throws, is
            // logged below, and leaves both the party and the backup unchanged.
            if (resumeSelection(player))
                return;
            List<class_2487> backup;
            if (persistentParties.containsKey(uuid)) {
                backup = PartySnapshot.parse(persistentParties.get(uuid));
            } else {
                // With no backup left, the archive of the last temporary team is used, but only
                // while at least one party member's UUID is in its temporary list.
                var archive = DraftRecoveryArchive.load(uuid);
                if (archive == null)
                    return;
                var party = Cobblemon.INSTANCE.getStorage().getParty(player);
                boolean temporaryParty = false;
                for (var p : party)
                    if (archive.temporaryIds().contains(p.getUuid()))
                        temporaryParty = true;
                if (!temporaryParty)
                    return;
                backup = PartySnapshot.parse(archive.originals());
                // The backup is re-armed in both maps and on disk before restoring, so a failure
                // during the restore still leaves a backup to recover from.
                persistentParties.put(uuid, archive.originals());
                savedParties.put(uuid, backup);
                if (!saveDiskBackup())
                    throw new java.io.IOException("Could not re-arm Draft recovery");
            }
            restoreSnapshot(player, backup);
            // The party is already restored at this point; a failed cleanup is thrown only so it
            // is logged, and the backup stays armed.
            if (!cleanupDraftState(uuid))
                throw new java.io.IOException("Restored team but could not retire its active backup");
            player.method_7353(
                    class_2561
                            .method_43470("§d§l[Crash Recovery] §dYour original team before Draft has been restored!")
                            .method_27692(class_124.field_1076),
                    false);
            CobbleChallengeMod.LOGGER.info("Draft Party Recovery: Restored team for player {}",
                    player.method_5477().getString());
        } catch (Exception e) {
            // Failures are only logged, leaving whatever backup and journal exist for a later
            // attempt.
            CobbleChallengeMod.LOGGER.error(
                    "Failed to restore draft team during crash recovery for " + player.method_5477().getString(), e);
        }
    }

    /**
     * Binds a paused selection to the player's current party as its new original backup. The
     * paused journal is rewritten first, so a failure before the backup is saved leaves a paused
     * journal rather than a selecting one with no backup; only after the backup is on disk is the
     * journal set to selecting and draft memory rebuilt silently.
     */
    private static void bindPaused(class_3222 player,
            DraftSelectionJournal.Selection paused,
            List<String> originals) throws Exception {
        UUID uuid = player.method_5667();
        // Decoded only to check that the slots can be rebuilt; the result is discarded and a bad
        // slot throws.
        PartySnapshot.decode(PartySnapshot.parse(originals), player.method_56673());
        var resumed = DraftSelectionJournal.resume(paused, originals);
        if (!DraftSelectionJournal.save(new DraftSelectionJournal.Journal(
                DraftSelectionJournal.pause(resumed), null)))
            throw new java.io.IOException("Cannot stage Draft party binding");
        persistentParties.put(uuid, originals);
        // Undoes the map entry so memory matches the file that failed to save.
        if (!saveDiskBackup()) {
            persistentParties.remove(uuid);
            throw new java.io.IOException("Cannot protect the current party");
        }
        if (!DraftSelectionJournal.save(new DraftSelectionJournal.Journal(resumed, null))
                || !resumeSelection(player, false))
            throw new java.io.IOException("Cannot resume protected Draft selection");
    }

    /**
     * Returns exactly six entries indexed by party slot, with null for each empty slot.
     */
    private static List<class_2487> captureParty(class_3222 player) {
        var party = Cobblemon.INSTANCE.getStorage().getParty(player);
        List<class_2487> snapshot = new ArrayList<>(6);
        for (int i = 0; i < 6; i++) {
            var p = party.get(i);
            snapshot.add(p == null ? null : p.saveToNBT(player.method_56673(), new class_2487()));
        }
        return snapshot;
    }

    private static List<String> encodeParty(List<class_2487> slots) {
        // Nulls are kept so the string list stays slot-aligned; PartySnapshot.parse reads this
        // form back elsewhere.
        return slots.stream().map(p -> p == null ? null : p.toString()).toList();
    }

    /** Starts or resumes a draft with the given Drafter NPC. */
    public static void startDraft(class_3222 player, class_1297 npc) {
        // Checks run in this order: unreadable backups, another active challenge or spire run, a
        // paused journal to resume, a draft already pending, and only then a fresh start.
        UUID uuid = player.method_5667();
        if (!backupsReadable) {
            player.method_7353(class_2561
                    .method_30163("§cDraft backups need administrator recovery before another Draft can start."), false);
            return;
        }
        if (BattleHandler.hasActiveChallenge(player) || SpireHandler.hasActiveRun(uuid)) {
            player.method_7353(class_2561
                    .method_30163("§cFinish your current challenge before starting another draft."), false);
            return;
        }
        try {
            var journal = DraftSelectionJournal.load(uuid);
            var paused = journal == null ? null
                    : DraftSelectionJournal.resolve(journal, PointManager.draftReceipt(uuid));
            // A paused selection is first released (true when nothing is pending) and then bound
            // to the current party, which becomes its new backup.
            if (paused != null && paused.phase().equals("PAUSED")) {
                if (!releaseSelectionForOtherMode(player))
                    return;
                bindPaused(player, paused, encodeParty(captureParty(player)));
                draftingNpcs.put(uuid, npc);
                resendDraftView(player);
                return;
            }
        } catch (Exception e) {
            CobbleChallengeMod.LOGGER.error("Cannot resume paused Draft for " + uuid, e);
            player.method_7353(class_2561
                    .method_43470("§cCannot resume Draft safely. Your current team and saved selection are preserved."), false);
            return;
        }
        if (hasPendingDraft(uuid)) {
            // Every memory map must agree before any prepared view is reused.
            StartDraftPayload view = draftViews.get(uuid);
            var team = draftingTeams.get(uuid);
            var options = draftOptionsCache.get(uuid);
            // A missing team is passed as -1 and a missing option list or view as 0, so absent
            // entries reach canResume as counts rather than nulls.
            if (DraftResumeState.canResume(draftRounds.get(uuid), team == null ? -1 : team.size(),
                    options == null ? 0 : options.size(), view == null ? 0 : view.round(),
                    view == null ? 0 : view.options().size())) {
                draftingNpcs.put(uuid, npc);
                resendDraftView(player);
                player.method_7353(class_2561
                        .method_30163("§6[Draft] §eResuming your selection at round " + view.round() + "."), false);
            } else {
                // restoreParty either pauses a journaled selection or puts the saved team back;
                // hasPendingDraft is checked again afterwards to pick the message.
                restoreParty(player);
                player.method_7353(class_2561
                        .method_30163(hasPendingDraft(uuid)
                                ? "§cDraft recovery failed. Your backup is preserved; contact an administrator."
                                : "§eThe interrupted draft was recovered. Talk to The Drafter again to start a new selection."),
                        false);
            }
            return;
        }

        try {
            // The archive is loaded only so that a load failure aborts the start through the catch
            // below; its value is not used.
            DraftRecoveryArchive.load(uuid);
            var oldJournal = DraftSelectionJournal.load(uuid);
            // A SELECTING journal with no pending backup means the party the selection belongs to
            // is unknown, so a new draft is refused.
            if (oldJournal != null && DraftSelectionJournal.resolve(oldJournal, PointManager.draftReceipt(uuid))
                    .phase().equals("SELECTING"))
                throw new java.io.IOException("An active Draft journal has no party backup; administrator recovery required");
            var party = Cobblemon.INSTANCE.getStorage().getParty(player);
            var backup = new ArrayList<class_2487>();
            var nbtStrings = new ArrayList<String>();

            // Builds the six slots as in captureParty but also keeps each slot's string form for
            // the disk backup.
            for (int i = 0; i < 6; i++) {
                var p = party.get(i);
                if (p != null) {
                    var nbt = p.saveToNBT(player.method_56673(), new class_2487());
                    backup.add(nbt);
                    nbtStrings.add(nbt.toString());
                } else {
                    backup.add(null);
                    nbtStrings.add(null);
                }
            }

            // Round-trip check before anything is saved; the decoded result is discarded and a bad
            // slot throws.
            PartySnapshot.decode(backup, player.method_56673());
            savedParties.put(uuid, backup);
            persistentParties.put(uuid, nbtStrings);
            // On a failed save both maps are rolled back, so hasPendingDraft turns false again and
            // the player may retry.
            if (!saveDiskBackup()) {
                savedParties.remove(uuid);
                persistentParties.remove(uuid);
                player.method_7353(class_2561
                        .method_30163("§cCould not save your original team. Draft cancelled."), false);
                return;
            }

            // A fresh draft starts at round 1 with an empty team; the NPC is stored before sending
            // so later picks can check distance.
            draftingTeams.put(uuid, new ArrayList<>());
            draftRounds.put(uuid, 1);
            draftingNpcs.put(uuid, npc);

            sendDraftOptions(player, 1);

        } catch (Exception e) {
            player.method_7353(class_2561.method_30163("§cFailed to start draft: " + e.getMessage()), false);
            // restoreParty pauses the selection if one was journaled, or restores the untouched
            // saved slots.
            restoreParty(player);
        }
    }

    /**
     * Builds up to three distinct candidates, each with the view shown to the player.
     */
    private static GeneratedOptions generateDraftOptions(Set<String> excludedSpecies) {
        // Each of the three slots gets up to 20 attempts; an attempt fails on any exception or on
        // a species name already used in this offer or in excludedSpecies. A slot that uses up its
        // attempts is skipped, so fewer than three options, even none, can come back; both lists
        // grow together and stay index-aligned.
        List<StartDraftPayload.DraftOption> payloadOptions = new ArrayList<>();
        List<Pokemon> actualPokemonOptions = new ArrayList<>();
        Set<String> speciesNames = new HashSet<>();
        // Fetched once with 100 and appended to every property string in this offer.
        String showdownProps = ShowdownBridge.getShowdownProperties(100);

        for (int i = 0; i < 3; i++) {
            int retries = 0;
            boolean success = false;
            while (retries < 20 && !success) {
                retries++;
                try {
                    // The first option may be legendary; the others may not.
                    String legendaryFilter = (i == 0) ? "" : " legendary=no";
                    // For the second slot this builds "random level=100 ivs=31 legendary=no "
                    // followed by the fetched properties.
                    String props = "random level=100 ivs=31" + legendaryFilter + " " + showdownProps;
                    var p = PokemonProperties.Companion.parse(props).create();

                    // Evolve to appropriate stage for level 100
                    p = com.example.cobblechallenge.util.TeamGenerator.evolveToAppropriateStage(p);

                    // Species names are compared in lower case with Locale.ROOT, so the duplicate
                    // check does not depend on the server locale.
                    String name = p.getSpecies().getName().toLowerCase(java.util.Locale.ROOT);
                    if (!speciesNames.contains(name) && !excludedSpecies.contains(name)) {
                        List<String> moves = new ArrayList<>();
                        p.getMoveSet().forEach(m -> moves.add(m.getDisplayName().getString()));

                        // Type names are sent with the first letter upper-cased, so "fire" becomes
                        // "Fire"; a missing secondary type is sent as "None".
                        payloadOptions.add(new StartDraftPayload.DraftOption(
                                p.getSpecies().getResourceIdentifier().method_12832(),
                                p.getSpecies().getTranslatedName().getString(),
                                p.getPrimaryType().getName().substring(0, 1).toUpperCase() + p.getPrimaryType().getName().substring(1),
                                p.getSecondaryType() != null
                                        ? (p.getSecondaryType().getName().substring(0, 1).toUpperCase()
                                                + p.getSecondaryType().getName().substring(1))
                                        : "None",
                                p.getStat(com.cobblemon.mod.common.api.pokemon.stats.Stats.HP),
                                p.getStat(com.cobblemon.mod.common.api.pokemon.stats.Stats.ATTACK),
                                p.getStat(com.cobblemon.mod.common.api.pokemon.stats.Stats.DEFENCE),
                                p.getStat(com.cobblemon.mod.common.api.pokemon.stats.Stats.SPECIAL_ATTACK),
                                p.getStat(com.cobblemon.mod.common.api.pokemon.stats.Stats.SPECIAL_DEFENCE),
                                p.getStat(com.cobblemon.mod.common.api.pokemon.stats.Stats.SPEED),
                                moves));
                        speciesNames.add(name);
                        actualPokemonOptions.add(p);
                        success = true;
                    }
                } catch (Exception ignored) {

                }
            }
        }
        // Immutable copies are returned, so callers cannot change an offer after it is built.
        return new GeneratedOptions(List.copyOf(actualPokemonOptions), List.copyOf(payloadOptions));
    }

    /**
     * Price for the next reroll, from the configured base price and the reroll count of the
     * persisted selection, or 0 rerolls when there is none.
     */
    private static int currentRerollPrice(UUID uuid) {
        var selection = selections.get(uuid);
        return DraftRerollRules.price(CobbleChallengeConfig.priceDraftReroll,
                selection == null ? 0 : selection.rerolls());
    }

    private static boolean rerollEnabled(UUID uuid) {
        var selection = selections.get(uuid);
        // Rerolls need the config flag and a next price that DraftRerollRules reports as
        // representable for the current count.
        return CobbleChallengeConfig.enableDraftRerolls
                && DraftRerollRules.priceRepresentable(CobbleChallengeConfig.priceDraftReroll, selection == null ? 0 : selection.rerolls());
    }

    /**
     * Saves each Pokémon's data and keeps its string form, in list order.
     */
    private static List<String> encodePokemon(
            List<Pokemon> pokemon,
            class_3222 player) {
        List<String> result = new ArrayList<>();
        for (var p : pokemon)
            result.add(p.saveToNBT(player.method_56673(), new class_2487()).toString());
        return result;
    }

    private static List<Pokemon> decodePokemon(
            List<String> pokemon, class_3222 player) throws Exception {
        // Nulls from empty slots are dropped, so the list size equals the number of real Pokémon.
        var result = PartySnapshot.decode(PartySnapshot.parse(pokemon), player.method_56673());
        result.removeIf(Objects::isNull);
        return result;
    }

    /**
     * Builds the journal record for the current memory state. The session carries over from the
     * previous selection or is new, and backupHash fingerprints the current backup strings so the
     * selection can be matched to its party later.
     */
    private static DraftSelectionJournal.Selection snapshotSelection(
            class_3222 player, String phase, int round,
            List<Pokemon> options,
            StartDraftPayload view, int rerolls) {
        UUID uuid = player.method_5667();
        var previous = selections.get(uuid);
        return new DraftSelectionJournal.Selection(uuid,
                previous == null ? UUID.randomUUID() : previous.session(),
                DraftSelectionJournal.fingerprint(persistentParties.get(uuid)), phase, round, rerolls,
                view.selectionId(), encodePokemon(draftingTeams.getOrDefault(uuid, List.of()), player),
                encodePokemon(options, player), view.options());
    }

    /**
     * The reroll count carries over unchanged; memory is updated only after validation and the
     * journal save both succeed, and a failed save throws.
     */
    private static void persistSelection(
            class_3222 player, String phase, int round,
            GeneratedOptions options, StartDraftPayload view) throws java.io.IOException {
        var previous = selections.get(player.method_5667());
        var selection = snapshotSelection(player, phase, round, options.pokemon(), view,
                previous == null ? 0 : previous.rerolls());
        DraftSelectionJournal.validate(selection, player.method_5667());
        if (!DraftSelectionJournal.save(new DraftSelectionJournal.Journal(selection, null)))
            throw new java.io.IOException("Could not save Draft selection");
        selections.put(player.method_5667(), selection);
    }

    /** Restores draft memory from a selecting journal that matches the party backup. */
    private static boolean resumeSelection(class_3222 player) throws Exception {
        return resumeSelection(player, true);
    }

    /**
     * Returns false when there is no journal or its phase is not SELECTING; it throws when the
     * backup is missing or its fingerprint differs, when the reroll receipt disagrees, or when
     * decoded counts fail canResume. The drafter NPC is not restored, so picks and rerolls are
     * refused until startDraft stores it again.
     */
    private static boolean resumeSelection(class_3222 player, boolean announce) throws Exception {
        UUID uuid = player.method_5667();
        var journal = DraftSelectionJournal.load(uuid);
        if (journal == null)
            return false;
        var selection = DraftSelectionJournal.resolve(journal, PointManager.draftReceipt(uuid));
        if (!selection.phase().equals("SELECTING"))
            return false;
        if (!persistentParties.containsKey(uuid)
                || !selection.backupHash().equals(DraftSelectionJournal.fingerprint(persistentParties.get(uuid))))
            throw new java.io.IOException("Draft selection does not match its original party backup");
        var receipt = PointManager.draftReceipt(uuid);
        // Checked only after at least one reroll: the receipt must have the same session and a
        // count equal to the journaled rerolls, for example 2 rerolls need a receipt count of 2.
        if (selection.rerolls() > 0 && (receipt == null || !receipt.session().equals(selection.session())
                || receipt.count() != selection.rerolls()))
            throw new java.io.IOException("Draft reroll receipt mismatch; recovery requires administrator review");
        var team = decodePokemon(selection.picked(), player);
        var options = decodePokemon(selection.options(), player);
        // The persisted round is passed both as the memory round and as the view round.
        if (!DraftResumeState.canResume(selection.round(), team.size(), options.size(),
                selection.round(), selection.views().size()))
            throw new java.io.IOException("Invalid persisted Draft choices");
        selections.put(uuid, selection);
        savedParties.put(uuid, PartySnapshot.parse(persistentParties.get(uuid)));
        draftingTeams.put(uuid, team);
        draftRounds.put(uuid, selection.round());
        draftOptionsCache.put(uuid, options);
        // The rebuilt view keeps the saved offer id but takes the current price, point balance and
        // reroll flag.
        draftViews.put(uuid, new StartDraftPayload(selection.round(), selection.views(), selection.offer(),
                currentRerollPrice(uuid), PointManager.getPoints(uuid), rerollEnabled(uuid)));
        if (announce)
            player.method_7353(class_2561.method_30163(
                    "§eYour Draft selection is preserved. Talk to The Drafter to continue."), false);
        return true;
    }

    /**
     * Drops draft memory for a SELECTING or PAUSED journal while leaving the journal and backup on
     * disk. It returns false when there is no journal or it is in another phase; when the journal
     * is unreadable it still returns true and keeps the backup.
     */
    public static boolean suspendSelection(class_3222 player) {
        UUID uuid = player.method_5667();
        try {
            var journal = DraftSelectionJournal.load(uuid);
            if (journal == null)
                return false;
            var selection = DraftSelectionJournal.resolve(journal, PointManager.draftReceipt(uuid));
            if (!Set.of("SELECTING", "PAUSED").contains(selection.phase()))
                return false;
            clearDraftMemory(uuid);
            return true;
        } catch (Exception e) {
            CobbleChallengeMod.LOGGER.error("Draft suspension journal is unreadable; keeping backup", e);
            return true;
        }
    }

    /** Pauses the draft when the client's offer matches the current one. */
    public static void pauseFromScreen(class_3222 player, long offer) {
        var view = draftViews.get(player.method_5667());
        // A stale offer id from the client is ignored, so only the screen showing the current
        // offer can pause.
        if (view != null && view.selectionId() == offer)
            releaseSelectionForOtherMode(player);
    }

    /**
     * Pauses the draft selection so the player can use another mode. The choices
     * and reroll count stay in the journal; the party backup is retired.
     */
    public static boolean releaseSelectionForOtherMode(class_3222 player) {
        return releaseSelectionForOtherMode(player, true);
    }

    /**
     * Returns true when nothing is pending, and false while backups are unreadable or a challenge
     * is running. Before retiring the backup it checks the journal's fingerprint against it and
     * that no picked Pokémon is in the party, since retiring the backup while the temporary team
     * is live would lose the originals.
     */
    private static boolean releaseSelectionForOtherMode(class_3222 player, boolean announce) {
        UUID uuid = player.method_5667();
        if (!hasPendingDraft(uuid))
            return true;
        if (!backupsReadable || BattleHandler.hasActiveChallenge(player))
            return false;
        try {
            var journal = DraftSelectionJournal.load(uuid);
            if (journal == null)
                throw new java.io.IOException("Missing Draft selection journal");
            var selection = DraftSelectionJournal.resolve(journal, PointManager.draftReceipt(uuid));
            var paused = DraftSelectionJournal.pause(selection);
            var originals = persistentParties.get(uuid);
            if (originals == null
                    || !selection.backupHash().equals(DraftSelectionJournal.fingerprint(originals)))
                throw new java.io.IOException("Draft original-party backup mismatch");
            var pickedIds = new HashSet<UUID>();
            for (var p : decodePokemon(selection.picked(), player))
                pickedIds.add(p.getUuid());
            for (var p : Cobblemon.INSTANCE.getStorage().getParty(player))
                if (pickedIds.contains(p.getUuid()))
                    throw new java.io.IOException("Temporary Draft Pokemon unexpectedly present");
            // The paused journal is saved before the backup is removed, so a failure in between
            // leaves both the choices and the original party on disk.
            if (!DraftSelectionJournal.save(new DraftSelectionJournal.Journal(paused, null)))
                throw new java.io.IOException("Could not preserve paused choices");
            persistentParties.remove(uuid);
            if (!saveDiskBackup()) {
                // A failed save puts the backup back in memory to match the file.
                persistentParties.put(uuid, originals);
                throw new java.io.IOException("Could not retire paused party backup");
            }
            // Memory is cleared only after both the journal and the backup file are updated.
            clearDraftMemory(uuid);
            if (announce)
                player.method_7353(class_2561
                        .method_43470("§eDraft paused. Your choices and reroll price are preserved; you can play another mode."), false);
            return true;
        } catch (Exception e) {
            CobbleChallengeMod.LOGGER.error("Cannot safely pause Draft for " + uuid, e);
            player.method_7353(class_2561
                    .method_43470("§cDraft cannot be paused safely. Backup preserved; finish the battle or contact an administrator."), false);
            return false;
        }
    }

    private static StartDraftPayload newView(class_3222 player, int round,
                                             GeneratedOptions generated) {
        // The offer id is the high half of a random UUID; picks and rerolls must echo it back to
        // be accepted.
        return new StartDraftPayload(round, generated.views(),
                UUID.randomUUID().getMostSignificantBits(), currentRerollPrice(player.method_5667()),
                PointManager.getPoints(player.method_5667()), rerollEnabled(player.method_5667()));
    }

    /**
     * Resends the current offer with a fresh reroll price and point balance,
     * followed by draft advice for the picks so far.
     */
    private static void resendDraftView(class_3222 player) {
        // Keeps the round, options and offer id, stores the view with a fresh price, balance and
        // reroll flag, then sends the pick advice under the same offer id.
        var old = draftViews.get(player.method_5667());
        if (old == null)
            return;
        var v = new StartDraftPayload(old.round(), old.options(), old.selectionId(),
                currentRerollPrice(player.method_5667()), PointManager.getPoints(player.method_5667()),
                rerollEnabled(player.method_5667()));
        draftViews.put(player.method_5667(), v);
        ServerPlayNetworking.send(player, v);
        var picks = draftingTeams.getOrDefault(player.method_5667(), List.of()).stream()
                .map(p -> new DraftAdvice.Pick(
                        p.getSpecies().getResourceIdentifier().toString(), p.getPrimaryType().getName(),
                        p.getSecondaryType() == null ? "" : p.getSecondaryType().getName()))
                .toList();
        com.example.cobblechallenge.network.JournalPayload.send(player, "draft_advice",
                new DraftAdvice.View(v.selectionId(), picks));
    }

    /** Generates the server view and the only Pokemon accepted for its round. */
    private static void sendDraftOptions(class_3222 player, int round)
            throws java.io.IOException {
        // An empty offer restores the party and ends the draft; fewer than three options are still
        // accepted here.
        var generated = generateDraftOptions(Set.of());
        if (generated.views().isEmpty()) {
            restoreParty(player);
            player.method_7353(class_2561
                    .method_30163("§cCould not generate draft options. Your team has been restored."), false);
            return;
        }
        var view = newView(player, round, generated);
        // The offer is journaled before it is cached or sent, so every offer the client sees can
        // be resumed; a failed save throws to the caller.
        persistSelection(player, "SELECTING", round, generated, view);
        draftOptionsCache.put(player.method_5667(), generated.pokemon());
        draftViews.put(player.method_5667(), view);
        resendDraftView(player);
        player.method_7353(class_2561.method_30163("§6[Draft] §eRound " + round + ": Choose your Pokémon!"),
                false);
    }

    /**
     * Checks run in order: draft state and no other mode active, consistent memory, same offer,
     * enabled with enough points and the price the client expects, then distance and a one-second
     * throttle. Points are charged only after the new offer is staged in the journal.
     */
    public static void handleReroll(class_3222 player, long selectionId, int expectedPrice) {
        UUID uuid = player.method_5667();
        var view = draftViews.get(uuid);
        if (view == null || !draftRounds.containsKey(uuid) || !hasPendingDraft(uuid)
                || BattleHandler.hasActiveChallenge(player) || SpireHandler.hasActiveRun(uuid))
            return;
        var team = draftingTeams.get(uuid);
        var options = draftOptionsCache.get(uuid);
        if (!DraftResumeState.canResume(draftRounds.get(uuid), team == null ? -1 : team.size(),
                options == null ? 0 : options.size(), view.round(), view.options().size()))
            return;
        int price = currentRerollPrice(uuid);
        if (!DraftRerollRules.sameOffer(view.selectionId(), selectionId)
                || !DraftRerollRules.canPay(rerollEnabled(uuid), PointManager.getPoints(uuid),
                price, expectedPrice)) {
            player.method_7353(class_2561
                    .method_30163("§eReroll unavailable: check your points, the current price and offer."), false);
            resendDraftView(player);
            return;
        }
        var drafter = draftingNpcs.get(uuid);
        if (drafter == null || drafter.method_31481() || drafter.method_37908() != player.method_37908()
                || player.method_5858(drafter) > 64) {
            player.method_7353(class_2561
                    .method_30163("§cReturn within 8 blocks of The Drafter to reroll."), false);
            resendDraftView(player);
            return;
        }
        // The timestamp is stored before generation, so attempts that fail later still count; an
        // attempt 0.5 seconds after the last one only resends the view.
        long now = System.nanoTime();
        Long lastAttempt = rerollAttempts.get(uuid);
        if (lastAttempt != null && now - lastAttempt < 1_000_000_000L) {
            resendDraftView(player);
            return;
        }
        rerollAttempts.put(uuid, now);
        GeneratedOptions replacement;
        try {
            replacement = generateDraftOptions(Set.of());
        } catch (Exception e) { // No point has been spent yet.
            CobbleChallengeMod.LOGGER.error("Could not reroll draft for " + uuid, e);
            player.method_7353(class_2561
                    .method_30163("§cReroll failed. No points were taken; your choices are unchanged."), false);
            resendDraftView(player);
            return;
        }
        // A reroll must give a full offer of three; anything less costs nothing.
        if (replacement.pokemon().size() != 3 || replacement.views().size() != 3) {
            player.method_7353(class_2561
                    .method_30163("§cCould not generate three new choices. No points were taken."), false);
            resendDraftView(player);
            return;
        }
        var replacementView = newView(player, view.round(), replacement);
        var current = selections.get(uuid);
        // Stops at Integer.MAX_VALUE so the incremented count below cannot overflow.
        if (current == null || current.rerolls() == Integer.MAX_VALUE) {
            resendDraftView(player);
            return;
        }
        var pending = snapshotSelection(player, "SELECTING", view.round(), replacement.pokemon(),
                replacementView, current.rerolls() + 1);
        // The journal holds the current selection with the new one as pending, so a failure before
        // the point commit can settle on either offer.
        if (!DraftSelectionJournal.save(new DraftSelectionJournal.Journal(current, pending))) {
            player.method_7353(class_2561
                    .method_30163("§cCould not save the new offer. No points were taken."), false);
            resendDraftView(player);
            return;
        }
        // The receipt records this session and the new reroll count; if charging fails the journal
        // goes back to the current selection alone.
        if (!PointManager.commitDraftReroll(uuid, current.session(), pending.rerolls(), price)) {
            DraftSelectionJournal.save(new DraftSelectionJournal.Journal(current, null));
            resendDraftView(player);
            return;
        }
        // Memory switches to the new offer only after the points are committed.
        selections.put(uuid, pending);
        draftOptionsCache.put(uuid, replacement.pokemon());
        draftViews.put(uuid, replacementView);
        ServerPlayNetworking.send(player,
                new com.example.cobblechallenge.network.SyncPointsPayload(PointManager.getPoints(uuid)));
        resendDraftView(player);
    }

    /**
     * A SELECTING or PAUSED journal is paused instead of restored, and an unreadable journal
     * blocks any change. Without saved slots in memory, crash recovery runs if a disk backup
     * exists; otherwise the saved slots are put back and the backup retired.
     */
    public static void restoreParty(class_3222 player) {
        UUID uuid = player.method_5667();
        try {
            var journal = DraftSelectionJournal.load(uuid);
            if (journal != null) {
                var phase = DraftSelectionJournal.resolve(journal, PointManager.draftReceipt(uuid)).phase();
                // An unfinished selection is paused instead of restored.
                if (Set.of("SELECTING", "PAUSED").contains(phase)) {
                    releaseSelectionForOtherMode(player);
                    return;
                }
            }
        } catch (Exception e) {
            CobbleChallengeMod.LOGGER.error("Draft phase unreadable; refusing an unsafe party replacement", e);
            player.method_7353(class_2561.method_43470(
                    "§cDraft recovery needs administrator review. Your party and backup are untouched."), false);
            return;
        }
        if (!savedParties.containsKey(uuid)) {
            if (persistentParties.containsKey(uuid))
                checkCrashRecovery(player);
            return;
        }

        try {
            restoreSnapshot(player, savedParties.get(uuid));
            if (!cleanupDraftState(uuid))
                throw new java.io.IOException("Restored team but backup retirement failed");
            player.method_7353(class_2561.method_30163("§dYour original team has been restored!"), false);
        } catch (Exception e) {
            player.method_7353(class_2561.method_30163("§cCritical error restoring party: " + e.getMessage()),
                    false);
        }
    }

    private static void restoreSnapshot(class_3222 player, List<class_2487> backup)
            throws Exception {
        // Refuses to restore when any original Pokémon is already in the PC, so it is not
        // duplicated.
        var originals = PartySnapshot.decode(backup, player.method_56673());
        var party = Cobblemon.INSTANCE.getStorage().getParty(player);
        var pc = Cobblemon.INSTANCE.getStorage().getPC(player);
        for (var p : originals)
            if (p != null && pc.get(p.getUuid()) != null)
                throw new IllegalStateException("Original Pokemon already in PC; refusing duplication. Administrator recovery required.");

        // Build the expected slots and the Pokemon allowed in the party before clearing it.
        var expected = new ArrayList<class_2487>(6);
        var originalIds = new HashSet<UUID>();
        var temporaryIds = new HashSet<UUID>();
        // Expected slots are re-saved from the decoded objects, so they come from the same
        // saveToNBT call as the readback compared after the restore.
        for (int i = 0; i < 6; i++) {
            var p = originals.get(i);
            expected.add(p == null ? null : p.saveToNBT(player.method_56673(), new class_2487()));
            if (p != null)
                originalIds.add(p.getUuid());
        }

        var priorArchive = DraftRecoveryArchive.load(player.method_5667());
        // The prior archive's temporary ids are trusted only when its slots match this backup in
        // raw or re-saved form.
        if (priorArchive != null) {
            var archivedSlots = PartySnapshot.parse(priorArchive.originals());
            if (PartySnapshot.sameSlots(archivedSlots, backup) || PartySnapshot.sameSlots(archivedSlots, expected))
                temporaryIds.addAll(priorArchive.temporaryIds());
        }
        for (var p : draftingTeams.getOrDefault(player.method_5667(), List.of()))
            temporaryIds.add(p.getUuid());

        // Any party member that is neither original nor temporary aborts before the party is
        // cleared.
        for (var p : party)
            if (!originalIds.contains(p.getUuid()) && !temporaryIds.contains(p.getUuid()))
                throw new IllegalStateException("Unexpected Pokemon in party; kept untouched for administrator recovery.");

        var archive = new DraftRecoveryArchive.Entry(player.method_5667(),
                priorArchive == null ? UUID.randomUUID() : priorArchive.session(),
                encodeParty(expected), temporaryIds);
        // The archive is saved before the party is touched, so a failed save leaves the party
        // unchanged.
        if (!DraftRecoveryArchive.save(archive))
            throw new java.io.IOException("Could not retain recoverable Draft archive");

        party.clearParty();
        for (int i = 0; i < 6; i++)
            if (originals.get(i) != null)
                party.set(i, originals.get(i));
        // Each restored slot is read back and compared; a difference throws, and the caller keeps
        // the backup.
        for (int i = 0; i < 6; i++) {
            var actual = party.get(i);
            if (!PartySnapshot.sameData(expected.get(i),
                    actual == null ? null : actual.saveToNBT(player.method_56673(), new class_2487())))
                throw new IllegalStateException("Restored Pokemon data differs at slot " + i + "; backup retained");
        }
        // Temporary Pokémon are removed from the PC only after the party is verified.
        for (UUID id : temporaryIds) {
            var p = pc.get(id);
            if (p != null)
                pc.remove(p);
        }
    }

    /**
     * Closes the journal by copying the active selection with phase CLOSED, then retires the
     * backup, restoring it in memory if the save fails, and clears memory last. It returns false
     * on any failure, leaving the backup armed.
     */
    private static boolean cleanupDraftState(UUID uuid) {
        try {
            var journal = DraftSelectionJournal.load(uuid);
            if (journal != null) {
                var active = DraftSelectionJournal.resolve(journal, PointManager.draftReceipt(uuid));
                var closed = new DraftSelectionJournal.Selection(active.player(), active.session(),
                        active.backupHash(), "CLOSED", active.round(), active.rerolls(),
                        active.offer(), active.picked(), active.options(), active.views());
                if (!DraftSelectionJournal.save(new DraftSelectionJournal.Journal(closed, null)))
                    return false;
            }
        } catch (Exception e) {
            CobbleChallengeMod.LOGGER.error("Cannot close Draft journal; backup retained", e);
            return false;
        }
        List<String> backup = persistentParties.remove(uuid);
        if (backup != null && !saveDiskBackup()) {
            persistentParties.put(uuid, backup);
            return false;
        }
        clearDraftMemory(uuid);
        return true;
    }

    private static void clearDraftMemory(UUID uuid) {
        // Clears draft memory only; persistentParties and the files on disk are left as they are.
        savedParties.remove(uuid);
        selections.remove(uuid);
        draftingTeams.remove(uuid);
        draftRounds.remove(uuid);
        draftingNpcs.remove(uuid);
        draftOptionsCache.remove(uuid);
        draftViews.remove(uuid);
        rerollAttempts.remove(uuid);
    }

    /**
     * Stale offer ids and distant players get the view resent instead of a pick. Rounds 1 to 5 add
     * the pick and send the next offer; round 6 swaps in the drafted team and starts the battle.
     */
    public static void handlePick(class_3222 player, int index, long selectionId) {
        UUID uuid = player.method_5667();
        if (!draftRounds.containsKey(uuid) || BattleHandler.hasActiveChallenge(player))
            return;
        var view = draftViews.get(uuid);
        if (view == null)
            return;
        if (!DraftRerollRules.sameOffer(view.selectionId(), selectionId)) {
            resendDraftView(player);
            return;
        }

        var drafter = draftingNpcs.get(uuid);
        if (drafter == null || drafter.method_31481() || drafter.method_37908() != player.method_37908()
                || player.method_5858(drafter) > 64) {
            player.method_7353(class_2561.method_43470(
                    "§cReturn within 8 blocks of The Drafter to choose your Pokémon. Your selection is preserved."),
                    false);
            resendDraftView(player);
            return;
        }

        int currentRound = draftRounds.get(uuid);
        try {
            // Find the Pokémon actually corresponding to the selected index
            var roundOptions = draftOptionsCache.get(uuid);

            if (roundOptions == null || index < 0 || index >= roundOptions.size()) {
                player.method_7353(class_2561.method_30163("§cSelection error: expired or invalid options."),
                        false);
                return;
            }

            var picked = roundOptions.get(index);
            // If the live party no longer matches the saved slots, the selection is released
            // quietly and bound to the live party, so the backup matches what is about to be
            // replaced.
            if (currentRound == 6) {
                var live = captureParty(player);
                if (!PartySnapshot.sameSlots(live, savedParties.get(uuid))) {
                    var selection = selections.get(uuid);
                    if (selection == null || !releaseSelectionForOtherMode(player, false))
                        return;
                    bindPaused(player, DraftSelectionJournal.pause(selection), encodeParty(live));
                    // clearDraftMemory dropped the NPC and resumeSelection does not restore it, so
                    // it is put back for the distance checks.
                    draftingNpcs.put(uuid, drafter);
                }
            }
            // Removing the offer first means a second pick with the same offer id finds no view
            // and is ignored.
            draftOptionsCache.remove(uuid);
            draftViews.remove(uuid);
            List<Pokemon> currentTeam = draftingTeams.getOrDefault(uuid,
                    new ArrayList<>());
            currentTeam.add(picked);
            draftingTeams.put(uuid, currentTeam);

            if (currentRound < 6) {
                draftRounds.put(uuid, currentRound + 1);
                sendDraftOptions(player, currentRound + 1);
            } else {
                // Persist the final team and arm recovery before the party is replaced.
                persistSelection(player, "BATTLE", currentRound,
                        new GeneratedOptions(List.of(), List.of()), view);
                // Marked untradeable and listed by UUID so restoreSnapshot and crash recovery can
                // tell temporary Pokémon from originals.
                var temporaryIds = new HashSet<UUID>();
                for (var pokemon : currentTeam) {
                    pokemon.setTradeable(false);
                    temporaryIds.add(pokemon.getUuid());
                }
                if (!DraftRecoveryArchive.save(new DraftRecoveryArchive.Entry(uuid,
                        UUID.randomUUID(), persistentParties.get(uuid), temporaryIds)))
                    throw new java.io.IOException("Cannot arm temporary-team recovery");
                // Decoded only to confirm the originals can be rebuilt before the party is
                // cleared; a failure throws with the party untouched.
                PartySnapshot.decode(savedParties.get(uuid), player.method_56673());
                var party = Cobblemon.INSTANCE.getStorage().getParty(player);
                party.clearParty();
                // Fills at most six slots from the team in pick order.
                for (int i = 0; i < 6 && i < currentTeam.size(); i++)
                    party.set(i, currentTeam.get(i));

                draftRounds.remove(uuid);

                var npc = draftingNpcs.remove(uuid);

                player.method_7353(class_2561.method_30163("§aDraft complete! Prepare for battle!"), false);
                if (npc != null && !npc.method_31481() && !BattleHandler.hasActiveChallenge(player)) {
                    BattleHandler.startDraftBattle(player, npc);
                } else {
                    // The journal is in BATTLE phase by now, so restoreParty restores the saved
                    // slots rather than pausing.
                    restoreParty(player);
                    player.method_7353(
                            class_2561.method_30163("§cError: Drafting NPC lost. Restoration forced."), false);
                }
            }
        } catch (Exception e) {
            CobbleChallengeMod.LOGGER.error("Error processing draft pick for " + uuid, e);
            // If the failure came before the BATTLE phase was saved, restoreParty pauses the
            // journaled selection instead of replacing the party.
            restoreParty(player);
            player.method_7353(class_2561.method_30163("§cError processing pick: " + e.getMessage()), false);
        }
    }

}
