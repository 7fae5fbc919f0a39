/*
 * Keeps three daily bounties per player in one map and saves that map as a single pretty-printed
 * JSON file in the config directory. The join, progress, claim and lookup methods first call
 * checkDailyReset, which builds the day's bounties from the player and the date and syncs claimed
 * flags from the point ledger. Battle results advance bounties through checkBattleBounties, other
 * events go through addProgress, and claimBounty commits points through PointManager before it
 * marks a bounty claimed. Changes set the shared dirty flag, and save writes through
 * DeferredJsonWriter. After a failed load, readable stays false: no bounties are generated,
 * nothing is claimed and nothing is saved.
 */
package com.example.cobblechallenge.logic;

import com.example.cobblechallenge.CobbleChallengeMod;
import com.example.cobblechallenge.network.SyncBountiesPayload;
import com.example.cobblechallenge.network.SyncPointsPayload;
import com.example.cobblechallenge.util.DeferredJsonWriter;
import com.example.cobblechallenge.util.PointManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class BountyManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final File BOUNTIES_FILE = new File(FabricLoader.getInstance().getConfigDir().toFile(), "player_bounties.json");
    /**
     * Replaced as a whole by a successful load; keyed by player UUID.
     */
    private static Map<UUID, PlayerBountyData> playerData = new ConcurrentHashMap<>();
    /**
     * dirty covers the whole map, not single players; readable is set to false only by a failed
     * load.
     */
    private static boolean dirty, readable = true;

    /**
     * Candidate element names for the Type Specialist parameter, stored capitalised.
     */
    private static final String[] TYPES = { "Normal", "Fire", "Water", "Electric", "Grass", "Ice", "Fighting", "Poison", "Ground", "Flying", "Psychic", "Bug", "Rock", "Ghost", "Dragon", "Dark", "Steel", "Fairy" };

    public static class PlayerBountyData {
        public String dateAssigned;
        /**
         * validate requires exactly three entries; a bounty's list index is its bit in the claim
         * mask.
         */
        public List<BountyRecord> bounties;

        public PlayerBountyData(String date, List<BountyRecord> bounties) {
            this.dateAssigned = date;
            this.bounties = bounties;
        }
    }

    public static void init() {
        load();
    }

    public static void onPlayerJoin(class_3222 player) {
        checkDailyReset(player.method_5667());
        sync(player);
    }

    private static void checkDailyReset(UUID uuid) {
        // Nothing is generated or reconciled while the file is unreadable, so existing data, if
        // any, is returned unchanged.
        if (!readable) return;
        String today = LocalDate.now().toString();
        PlayerBountyData data = playerData.get(uuid);

        // A missing entry or any date other than today replaces the list, discarding the previous
        // day's progress.
        if (data == null || !today.equals(data.dateAssigned)) {
            playerData.put(uuid, new PlayerBountyData(today, generateDailyBounties(uuid, today)));
            dirty = true;
        }

        // Mark bounties that the point ledger already rewarded today as claimed.
        data = playerData.get(uuid);
        // Bit i set means the ledger already paid bounty i for today. For example, mask 0b101
        // marks bounties 0 and 2 claimed, completed and at full progress. data is non-null here
        // because the block above filled it.
        int claims = PointManager.bountyClaimMask(uuid, today);
        for (int index = 0; index < data.bounties.size(); index++) if ((claims & (1 << index)) != 0 && !data.bounties.get(index).claimed) {
            BountyRecord bounty = data.bounties.get(index); bounty.claimed = true; bounty.completed = true; bounty.progress = bounty.target; dirty = true;
        }
    }

    private static List<BountyRecord> generateDailyBounties(UUID uuid, String dateString) {
        // Mixing the UUID's low bits with the date's hash makes the list repeatable: the same
        // player on the same day always gets the same three bounties.
        long seed = uuid.getLeastSignificantBits() ^ dateString.hashCode();
        Random rand = new Random(seed);
        List<BountyRecord> list = new ArrayList<>();
        List<BountyType> availableTypes = new ArrayList<>(Arrays.asList(BountyType.values()));
        // Shuffling every type and taking the first three gives three distinct bounty types.
        Collections.shuffle(availableTypes, rand);

        for (int i = 0; i < 3; i++) {
            BountyType t = availableTypes.get(i);
            BountyRecord record = switch (t) {
                // Parameter ranges: Speedrunner 8 to 12 turns, Underdog level 40, 50 or 60, Shop
                // Addict target 2 to 4 items, The Evolved target 1 to 2. The other types have
                // target 1.
                case TYPE_SPECIALIST -> new BountyRecord(t, TYPES[rand.nextInt(TYPES.length)], 1);
                case SPEEDRUNNER -> new BountyRecord(t, String.valueOf(8 + rand.nextInt(5)), 1);
                case UNDERDOG -> new BountyRecord(t, String.valueOf(40 + (rand.nextInt(3) * 10)), 1);
                case PACIFIST -> new BountyRecord(t, "", 1);
                case DRAFT_MASTER -> new BountyRecord(t, "", 1);
                case SHOP_ADDICT -> { int target = 2 + rand.nextInt(3); yield new BountyRecord(t, String.valueOf(target), target); }
                case THE_EVOLVED -> { int target = 1 + rand.nextInt(2); yield new BountyRecord(t, String.valueOf(target), target); }
                case DUO_DYNAMIQUE -> new BountyRecord(t, "", 1);
            };
            list.add(record);
        }
        return list;
    }

    /**
     * Adds 1 to each unfinished bounty whose battle condition holds and syncs once if any changed.
     * Shop Addict and The Evolved fall through to the default case and are only advanced by
     * addProgress. No completion message is sent here.
     */
    public static void checkBattleBounties(class_3222 player, int turns, boolean teamDied, Set<String> specialistTypes, int highestLevel, int npcLevel, boolean isDraft, boolean isCoop) {
        checkDailyReset(player.method_5667());
        PlayerBountyData data = playerData.get(player.method_5667());
        if (data == null) return;
        boolean updated = false;

        for (BountyRecord record : data.bounties) {
            if (record.completed) continue;
            boolean conditionMet = false;

            switch (record.type) {
                case SPEEDRUNNER -> { if (turns <= Integer.parseInt(record.param)) conditionMet = true; }
                case PACIFIST -> { if (!teamDied) conditionMet = true; }
                case DRAFT_MASTER -> { if (isDraft) conditionMet = true; }
                // The set is matched against the lower-cased parameter, so callers must supply
                // lower-case type names.
                case TYPE_SPECIALIST -> { if (specialistTypes.contains(record.param.toLowerCase(Locale.ROOT))) conditionMet = true; }
                // The challenge level must equal the parameter exactly, and the player's highest
                // level must be at least 10 lower. For example, with parameter 50 and NPC level
                // 50, a highest level of 40 passes and 41 fails.
                case UNDERDOG -> { int requiredLevel = Integer.parseInt(record.param); if (npcLevel == requiredLevel && highestLevel <= (npcLevel - 10)) conditionMet = true; }
                case DUO_DYNAMIQUE -> { if (isCoop) conditionMet = true; }
                default -> { }
            }

            if (conditionMet) { record.addProgress(1); updated = true; }
        }

        if (updated) { dirty = true; sync(player); }
    }

    /**
     * Filters by the bounty's parameter before adding progress. For Type Specialist, a null
     * conditionParam never matches. For Speedrunner it is a turn count that fails when it exceeds
     * the limit. A null skips the Speedrunner and Underdog checks.
     */
    public static void addProgress(class_3222 player, BountyType type, int amount, String conditionParam) {
        checkDailyReset(player.method_5667());
        PlayerBountyData data = playerData.get(player.method_5667());
        if (data == null) return;
        boolean updated = false;

        for (int index = 0; index < data.bounties.size(); index++) { BountyRecord record = data.bounties.get(index);
            if (record.type == type && !record.completed) {
                boolean validMatch = true;
                if (type == BountyType.TYPE_SPECIALIST && !record.param.equalsIgnoreCase(conditionParam)) validMatch = false;
                if (type == BountyType.SPEEDRUNNER && conditionParam != null && Integer.parseInt(conditionParam) > Integer.parseInt(record.param)) validMatch = false;
                if (type == BountyType.UNDERDOG && conditionParam != null && !record.param.equals(conditionParam)) validMatch = false;

                if (validMatch) {
                    // Shop Addict counts only purchases that addUniquePurchase accepts; a null
                    // item or a rejected purchase leaves the bounty unchanged and does not mark an
                    // update.
                    if (type == BountyType.SHOP_ADDICT) validMatch = conditionParam != null && record.addUniquePurchase(conditionParam);
                    else record.addProgress(amount);

                    if (validMatch) {
                        updated = true;
                        // Only the call that completes the bounty reaches this point, because
                        // completed bounties are skipped above; it sends a chat message and plays
                        // a sound at the player's position.
                        if (record.completed) {
                            player.method_7353(class_2561.method_43470("§6★ §aBounty Completed: §e" + record.type.getDisplayName() + " §6★"), false);
                            player.method_37908().method_8396(null, player.method_24515(), class_3417.field_14709, class_3419.field_15248, 1f, 1f);
                        }
                    }
                }
            }
        }
        if (updated) { dirty = true; sync(player); }
    }

    public static void claimBounty(class_3222 player, int index) {
        if (!readable) { player.method_7353(class_2561.method_43470("§cBounty data needs administrator recovery. No points or tasks were changed."), false); return; }
        checkDailyReset(player.method_5667());
        PlayerBountyData data = playerData.get(player.method_5667());
        if (data == null || index < 0 || index >= data.bounties.size()) return;

        BountyRecord record = data.bounties.get(index);
        if (record.completed && !record.claimed) {
            int reward = record.type.getRewardPoints();
            // Builds the current claim mask from local flags, one bit per bounty index, and gives
            // it to the ledger together with the assigned date.
            int oldMask = 0; for (int i=0;i<data.bounties.size();i++) if (data.bounties.get(i).claimed) oldMask |= 1 << i;
            int after = PointManager.commitBountyReward(player.method_5667(), data.dateAssigned, index, reward, oldMask);
            // A negative result leaves the bounty claimable and unchanged. A zero result still
            // marks it claimed but prints no message. A result above the single reward also prints
            // the perfect-day bonus message.
            if (after < 0) { player.method_7353(class_2561.method_43470("§cCould not save your bounty reward. It remains available; no points were changed."), false); return; }
            record.claimed = true; dirty = true;
            if (after > 0) player.method_7353(class_2561.method_43470("§aClaimed " + reward + " Challenge Points for bounty!"), false);
            if (after > reward) player.method_7353(class_2561.method_43470("§6§l🏆 PERFECT DAY! §aAll 3 Bounties completed! +2000 Bonus Points!"), false);
            // Saves immediately rather than waiting for the next periodic save, then pushes the
            // new bounty and point state to the client.
            save(); sync(player); ServerPlayNetworking.send(player, new SyncPointsPayload(PointManager.getPoints(player.method_5667())));
        }
    }

    public static List<BountyRecord> getPlayerBounties(UUID uuid) {
        checkDailyReset(uuid);
        PlayerBountyData data = playerData.get(uuid);
        // Returns the live list, not a copy.
        return data != null ? data.bounties : Collections.emptyList();
    }

    private static void sync(class_3222 player) {
        PlayerBountyData data = playerData.get(player.method_5667());
        if (data != null) ServerPlayNetworking.send(player, new SyncBountiesPayload(data.bounties));
    }

    /**
     * A missing file leaves the map and the readable flag as they are. Every entry is validated
     * before the map is replaced, so any bad record keeps the old map, sets readable to false and
     * leaves the file untouched.
     */
    public static void load() {
        if (!BOUNTIES_FILE.exists()) return;
        try (FileReader reader = new FileReader(BOUNTIES_FILE)) {
            Type type = new TypeToken<Map<UUID, PlayerBountyData>>(){}.getType();
            Map<UUID, PlayerBountyData> loaded = GSON.fromJson(reader, type);
            if (loaded == null) throw new IOException("Empty bounty document");
            for (Map.Entry<UUID, PlayerBountyData> entry : loaded.entrySet()) if (entry.getKey() == null) throw new IOException("Missing bounty owner"); else validate(entry.getValue());
            playerData = new ConcurrentHashMap<>(loaded); readable = true;
        }
        catch (Exception exception) { readable = false; CobbleChallengeMod.LOGGER.error("Failed to load bounties; preserved file and disabled writes/claims until administrator recovery", exception); }
    }
    /**
     * Rejects records that break the invariants. For example, progress 2 with target 1, claimed
     * but not completed, or a Speedrunner parameter of "0" are each refused. A non-numeric
     * Speedrunner or Underdog parameter also throws from parseInt.
     */
    public static void validate(PlayerBountyData data) {
        if (data == null || data.dateAssigned == null || data.bounties == null || data.bounties.size() != 3) throw new IllegalArgumentException("Invalid daily bounty document");
        LocalDate.parse(data.dateAssigned); // Rejects malformed dates.
        for (BountyRecord bounty : data.bounties) {
            if (bounty == null || bounty.type == null || bounty.param == null || bounty.target < 1 || bounty.progress < 0 || bounty.progress > bounty.target || (bounty.claimed && !bounty.completed)) throw new IllegalArgumentException("Invalid bounty record");
            if (bounty.type == BountyType.SPEEDRUNNER || bounty.type == BountyType.UNDERDOG) { int limit = Integer.parseInt(bounty.param); if (limit < 1 || limit > 1000) throw new IllegalArgumentException("Invalid bounty condition"); }
        }
    }
    public static void save() {
        // dirty is cleared only when the writer accepts the submission, so a refused write is
        // retried on the next save.
        if (readable && dirty && DeferredJsonWriter.submit(BOUNTIES_FILE, playerData)) dirty = false;
    }
}
