/*
 * Keeps each player's TrainerProgress passport in a memory cache, loaded on first use from a JSON
 * file named by UUID, and records battle results in it. begin captures a Snapshot before a battle:
 * the spire floor, whether the party started healthy, the date and the mission progress. finish
 * applies the outcome, builds a text recap, stores it on the passport and refreshes the player's
 * title. Changes mark the player dirty, and save submits dirty passports to the deferred writer. A
 * player who disconnects with unsaved changes is marked offline, so the cache entry is dropped
 * after the next successful save.
 */
package com.example.cobblechallenge.logic;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.cobblechallenge.CobbleChallengeMod;
import com.example.cobblechallenge.entity.ChallengeNpcEntity;
import com.example.cobblechallenge.network.FeatureViewPayload;
import com.example.cobblechallenge.network.JournalPayload;
import com.example.cobblechallenge.util.ChallengeNpcRules;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.example.cobblechallenge.util.DeferredJsonWriter;
import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** Server authority for one passport per player with short-lived memory cache. */
public final class ProgressionManager {
    /**
     * readable is false when the file existed but was too large or failed to decode. data still
     * returns a blank placeholder, but available reports false, so that player's progress is not
     * changed or written.
     */
    private record Slot(TrainerProgress data, boolean readable) {}
    public record Snapshot(int floor, boolean cleanStart, String day, Map<String, Integer> missions) {}
    public record View(TrainerProgress progress, String preferred, Set<String> titles) {}
    private static final Gson GSON = new Gson();
    private static final Map<UUID, Slot> cache = new HashMap<>();
    private static final Set<UUID> dirty = new HashSet<>();
    private static final Set<UUID> offline = new HashSet<>();
    private static File file(UUID id) { return FabricLoader.getInstance().getConfigDir().resolve("cobble_challenge/passports/" + id + ".json").toFile(); }
    /**
     * Loads the passport once, on the first call, and caches it. Removing the id from offline
     * stops the next save from evicting a player who is active again. A missing file gives a fresh
     * readable passport, and a file over 32768 bytes is treated like one that fails to decode.
     */
    public static TrainerProgress data(UUID id) { offline.remove(id); return cache.computeIfAbsent(id, key -> {
        try {
            File file = file(key); if (!file.exists()) return new Slot(new TrainerProgress(), true);
            if (file.length() > 32768L) throw new IllegalArgumentException("Passport too large");
            return new Slot(TrainerProgress.decode(Files.readString(file.toPath())), true);
        } catch (Exception e) { CobbleChallengeMod.LOGGER.error("Passport {} unreadable; preserving file, cosmetic progress disabled for this player", key, e); return new Slot(new TrainerProgress(), false); }
    }).data; }
    /**
     * data is called first so the slot exists before cache.get reads it.
     */
    public static boolean available(UUID id) { data(id); return cache.get(id).readable; }
    public static Snapshot begin(class_3222 player, String mode, int level) { UUID id = player.method_5667(); data(id); PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        // A clean start needs at least one Pokémon, with every present one above 0 HP. For
        // example, a party of three with one at 0 HP gives cleanStart false, and so does an empty
        // party.
        boolean clean = true; boolean present = false; for (int i = 0; i < party.size(); i++) { Pokemon p = party.get(i); if (p != null) { present = true; clean &= p.getCurrentHealth() > 0; } }
        int currentFloor = SpireHandler.getCurrentFloor(id);
        boolean ready = present && clean;
        // The date string lets finish tell whether the mission counters in this snapshot can still
        // be compared.
        return new Snapshot(currentFloor, ready, LocalDate.now().toString(), missions(id)); }

    /** Sends the rival hint for a nearby NPC without starting a challenge or changing progress. */
    public static void greetRival(class_3222 player, int entityId, int selectedLevel) {
        class_1297 entity = player.method_37908().method_8469(entityId);
        // Nothing is sent for an unknown or removed entity, or for one beyond the 64 limit.
        if (entity == null || entity.method_31481() || player.method_5858(entity) > 64D) return;
        // The entity's fixed level takes precedence over the level selected in the GUI.
        int level = ChallengeNpcRules.fixedLevel(entity);
        if (entity instanceof ChallengeNpcEntity npc) {
            // Master and temporary NPCs never give a rival hint.
            if (npc.isMaster() || npc.isTemporary()) return;
            level = npc.getFixedLevel();
        }
        // A level of 0 means the entity has no fixed level, so the level selected in the GUI is
        // used.
        if (level == 0) level = selectedLevel;
        // Only 10, 20, …, 100 are valid, and they map to rivals indexes 0 to 9; level 70 reads
        // rivals[6].
        if (level < 10 || level > 100 || level % 10 != 0) return;
        // When no rivalry is set, the hint is an empty string, and it is still sent.
        String hint = data(player.method_5667()).rivals[level / 10 - 1] ? "Back for a rematch? Show me what you learned!" : "";
        FeatureService.send(player, "rival_hint", hint, String.valueOf(entityId), String.valueOf(level));
        // The signature notice goes out separately, and only when DatapackTeams reports a
        // signature for this entity and level.
        if (DatapackTeams.hasSignature(player, entity, level)) JournalPayload.send(player, "signature_ready",
                new JournalPayload.Signature(entityId, level, DatapackTeams.signatureHint(level)));
    }

    /**
     * Keys are type:param and values are the current progress, in the order the bounties are
     * listed.
     */
    private static Map<String, Integer> missions(UUID id) { Map<String, Integer> result = new LinkedHashMap<>(); for (BountyRecord r : BountyManager.getPlayerBounties(id)) result.put(r.type.name() + ":" + r.param, r.progress); return result; }
    public static void finish(class_3222 player, String mode, int level, String result, int turns, long seconds, int points, String loot, boolean fainted, Snapshot snapshot, String weeklyNote) {
        // Any result other than VICTORY or DEFEAT records nothing.
        if (!result.equals("VICTORY") && !result.equals("DEFEAT")) return; UUID id = player.method_5667();
        // An unreadable passport, or a battle without a snapshot from begin, is ignored, so
        // nothing is written.
        if (!available(id) || snapshot == null) return; TrainerProgress p = data(id); boolean victory = result.equals("VICTORY");
        // If the seal count differs after apply, this battle earned a seal.
        int sealsBefore = p.signatureSeals;
        // The flawless flag needs a victory, no fainted Pokémon and a clean start. The floor is
        // passed only for SPIRE victories and is 0 otherwise, and negative turn counts become 0.
        TrainerProgress.Change change = p.apply(new TrainerProgress.Outcome(mode, level, victory, Math.max(0, turns), seconds, victory && !fainted && snapshot.cleanStart, mode.equals("SPIRE") && victory ? snapshot.floor : 0));
        // save(id) below writes only dirty passports, so the player is marked dirty first.
        dirty.add(id);
        StringBuilder recap = new StringBuilder(victory ? "VICTORY" : "DEFEAT").append(" / ").append(mode).append(" / Lv ").append(level).append("\n\n").append(turns).append(" turns / ").append(seconds).append(" seconds").append("\nChallenge Points received: ").append(Math.max(0, points)).append("\nItems received: ").append(loot.isBlank() ? "None" : loot).append("\n");
        if (!weeklyNote.isBlank()) recap.append("\n").append(weeklyNote);
        if (p.signatureSeals != sealsBefore) recap.append("\nNEW SIGNATURE SEAL: Lv ").append(level);
        if (change.firstBadge()) recap.append("\nNEW BADGE: Challenger Lv ").append(level);
        if (change.masteredBadge()) recap.append("\nBADGE MASTERED: Challenger Lv ").append(level).append(" (5 wins)");
        if (change.revenge()) recap.append("\nREVENGE WON! Your rivalry at Lv ").append(level).append(" is settled.");
        if (!victory && mode.equals("STANDARD")) recap.append("\nRival awaits at Lv ").append(level).append(". Rematch whenever you want.");
        if (change.record()) recap.append("\nNEW PERSONAL RECORD!");
        for (TrainerProgress.Exploit exploit : TrainerProgress.Exploit.values())
            if (change.unlocked().contains(exploit.id)) recap.append("\nPERMANENT TITLE UNLOCKED: ").append(exploit.label);
        // If the mission section fails, only the mission lines are lost; the recap is still
        // stored.
        try {
            // Mission progress is shown only when the battle ends on the same date it began.
            if (snapshot.day.equals(LocalDate.now().toString())) { Map<String, Integer> after = missions(id);
                // A mission missing from the snapshot defaults to its current progress, so its
                // delta is 0 and it is skipped. For example, snapshot 2 and now 5 prints +3
                // (5/target).
                for (BountyRecord r : BountyManager.getPlayerBounties(id)) { String key = r.type.name() + ":" + r.param; int delta = after.getOrDefault(key, 0) - snapshot.missions.getOrDefault(key, r.progress);
                    if (delta > 0) recap.append("\nMission advanced: ").append(r.type.getDisplayName()).append(" +").append(delta).append(" (").append(r.progress).append('/').append(r.target).append(')'); } }
        } catch (RuntimeException e) { CobbleChallengeMod.LOGGER.warn("Mission details unavailable for battle recap", e); }
        recap.append("\n\nPersonal records compare this mode and level; battle settings may differ.");
        // The stored recap is cut to 8000 characters before the passport is saved.
        p.lastRecap = recap.substring(0, Math.min(8000, recap.length())); save(id);
        // Titles are refreshed after saving, so permanent titles unlocked by this battle show at
        // once.
        PrestigeManager.updateTitle(player);
        player.method_7353(class_2561.method_43470("[Challenger] Battle report ready — /challenger recap"), false);
        // The recap goes to the client only when the feature is enabled and the client can receive
        // FeatureViewPayload; the chat message is sent either way.
        if (CobbleChallengeConfig.enableBattleRecap && ServerPlayNetworking.canSend(player, FeatureViewPayload.ID))
            ServerPlayNetworking.send(player, new FeatureViewPayload("recap_auto", p.lastRecap, "", ""));
    }
    /**
     * An unreadable passport throws instead of showing a blank one. When a contribution week is
     * stored, any earned stamp is settled first, and if that fails the passport is still sent.
     */
    public static void openPassport(class_3222 player) { if (!available(player.method_5667()))
        throw new IllegalArgumentException("Passport needs administrator recovery"); if (!data(player.method_5667())
                .contributionWeek.isEmpty()) try { settleStamp(player.method_5667(), CommunityLeague.completed()); } catch (RuntimeException e) { CobbleChallengeMod.LOGGER.warn("Community stamp unavailable; passport remains accessible", e); }
        // The view holds the progress, the stored title choice and the titles unlocked right now,
        // serialized with Gson.
        FeatureService.send(player, "passport", GSON.toJson(new View(data(player.method_5667()), PrestigeManager.getPreferredTitle(player.method_5667()), PrestigeManager.getUnlockedTitles(player.method_5667()))), "", ""); }
    /**
     * Saves only when claimStamp reports a change.
     */
    private static void settleStamp(UUID id, Set<String> completed) { if (data(id).claimStamp(completed)) { dirty.add(id); save(id); } }
    /**
     * Stamps are settled against the stored week before contributionWeek is replaced, then claimed
     * again for the new week. save(id) at the end writes only if one of these steps marked the
     * player dirty.
     */
    static void contribute(UUID id, String week, Set<String> completed) { if (!available(id)) return; settleStamp(id, completed); TrainerProgress progress = data(id);
        if (!week.equals(progress.contributionWeek)) { progress.contributionWeek = week; dirty.add(id); }
        if (progress.claimStamp(completed)) dirty.add(id); save(id); }
    /**
     * Loops over a copy because save(id) removes ids from dirty.
     */
    public static void save() { for (UUID id : new HashSet<>(dirty)) save(id); }
    /**
     * An id leaves dirty only when the writer accepts the submission, and if it is also marked
     * offline its cache entry is dropped then. Every path that marks a player dirty checks
     * available first, so an unreadable passport never reaches the writer.
     */
    private static void save(UUID id) { if (dirty.contains(id) && DeferredJsonWriter.submit(file(id), cache.get(id).data)) { dirty.remove(id); if (offline.remove(id)) cache.remove(id); } }
    /**
     * If the save did not go through, the entry stays cached and is marked offline, so a later
     * save() can write it and then evict it; otherwise it is evicted now.
     */
    public static void disconnect(UUID id) { save(id); if (dirty.contains(id)) offline.add(id); else cache.remove(id); }
}
