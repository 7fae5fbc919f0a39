/*
 * Runs one server-wide Master event: a temporary level-100 ChallengeNpcEntity spawned near a
 * player, with a boss bar showing its remaining resistance. checkSpawn rolls a streak-weighted
 * chance under a global cooldown, and spawnMaster places the entity and starts the deadline. Each
 * onVictory records the winner, awards points and lowers resistance. endEvent closes the event on
 * defeat or timeout and gives final rewards to every recorded winner. tick enforces the deadline
 * and drives occasional dialogue. All state lives on the single shared instance.
 */
package com.example.cobblechallenge.logic;

import com.example.cobblechallenge.CobbleChallengeMod;
import com.example.cobblechallenge.entity.ChallengeNpcEntity;
import com.example.cobblechallenge.network.ModNetworking;
import com.example.cobblechallenge.registry.ModEntities;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.example.cobblechallenge.util.DialogueManager;
import com.example.cobblechallenge.util.PointManager;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1259;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public class MasterEventManager {
    private static final MasterEventManager INSTANCE = new MasterEventManager();

    public static MasterEventManager getInstance() {
        return INSTANCE;
    }

    private static final Random RANDOM = new Random();

    /**
     * Non-null while an event is open; endEvent clears it before any other step.
     */
    private class_1297 currentMaster = null;
    /**
     * Resistance as a percentage from 0 to 100; the boss bar shows it divided by 100.
     */
    private int currentHp = 100;
    /**
     * Spawn time, used for the global cooldown; starting at 0 lets the first spawn through.
     */
    private long lastEventTime = 0;
    private long lastDialogueTime = 0;
    /**
     * Players who won at least once this event. As a set, repeat wins still earn only one final
     * reward.
     */
    private final Set<UUID> participants = new HashSet<>();
    /**
     * Wall-clock deadline in milliseconds.
     */
    private long eventEndTime = 0;

    private int tickCounter = 0;

    private final class_3213 bossBar = new class_3213(
            class_2561.method_30163("§6§lMASTER OF CHALLENGES"),
            class_1259.class_1260.field_5782,
            class_1259.class_1261.field_5795);

    /**
     * The deadline check runs on every call; dialogue runs only on every 20th call.
     */
    public void tick(MinecraftServer server) {
        if (currentMaster != null && System.currentTimeMillis() > eventEndTime) {
            endEvent(false);
        }

        tickCounter++;
        if (tickCounter < 20)
            return; // Only process once per second
        tickCounter = 0;

        if (isEventActive() && currentMaster instanceof ChallengeNpcEntity master) {
            long now = System.currentTimeMillis();
            if (now - lastDialogueTime > 45000 && RANDOM.nextInt(100) < 5) { // Min 45s between dialogues, 5% chance
                                                                             // every second
                triggerRandomDialogue(master);
            }
        }
    }

    /**
     * Picks a line uniformly from the config pool. lastDialogueTime only moves when a line is
     * actually shown.
     */
    private void triggerRandomDialogue(ChallengeNpcEntity master) {
        if (!CobbleChallengeConfig.enableNpcDialogue || CobbleChallengeConfig.masterDialogues.isEmpty())
            return;
        List<String> pool = CobbleChallengeConfig.masterDialogues;
        String msg = pool.get(RANDOM.nextInt(pool.size()));
        master.showDialogue(msg, 100);
        lastDialogueTime = System.currentTimeMillis();
    }

    /**
     * Checking also closes the event without defeat once the deadline has passed, so any caller
     * can end it. A master whose method_5805() is false gives false without closing the event, so
     * checkSpawn and spawnMaster may replace it.
     */
    public boolean isEventActive() {
        if (currentMaster == null)
            return false;
        if (System.currentTimeMillis() > eventEndTime) {
            endEvent(false);
            return false;
        }
        return currentMaster.method_5805();
    }

    /**
     * The roll is skipped while an event is active or the cooldown runs. For example, a 30-minute
     * cooldown blocks spawns for 1,800,000 ms after the last one.
     */
    public void checkSpawn(class_3222 player, int streak) {
        if (!CobbleChallengeConfig.enableMasterEvent)
            return;
        if (isEventActive())
            return;

        long now = System.currentTimeMillis();
        if (now - lastEventTime < (long) CobbleChallengeConfig.masterGlobalCooldownMinutes * 60 * 1000)
            return;

        // Base chance (from config) per 5 streak of the triggering player
        double chance = CobbleChallengeConfig.masterSpawnChanceBase
                + (streak / 5.0) * CobbleChallengeConfig.masterSpawnChanceMultiplier;
        // nextDouble() * 100 falls in [0, 100). With base 1, multiplier 2 and streak 12 the chance
        // is 1 + 2.4 × 2 = 5.8, so about 5.8%; a chance of 100 or more always spawns.
        if (RANDOM.nextDouble() * 100 <= chance) {
            spawnMaster(player, player.method_5477().getString(), streak);
        }
    }

    /**
     * Can be called directly without the roll; a null triggerPlayerName shows as "Admin". Event
     * state, cooldown and boss bar change only if method_8649 accepts the entity.
     */
    public void spawnMaster(class_3222 player, @Nullable String triggerPlayerName, int streak) {
        if (isEventActive())
            return;

        class_3218 world = player.method_51469();
        class_2338 playerPos = player.method_24515();

        // Try to find a spot on solid surface ground nearby
        class_2338 spawnPos = findSurfacePos(world, playerPos, 20);
        // With no surface spot found in ten tries, the master spawns at the player's own block.
        if (spawnPos == null)
            spawnPos = playerPos;

        ChallengeNpcEntity master = new ChallengeNpcEntity(ModEntities.CHALLENGE_NPC, world);
        // Adding 0.5 puts the entity at the centre of the block.
        master.method_5808(spawnPos.method_10263() + 0.5, spawnPos.method_10264(), spawnPos.method_10260() + 0.5,
                player.method_36454(), 0);
        master.setMaster(true);
        master.setFixedLevel(100);
        master.setTemporary(true);
        master.method_5665(class_2561.method_43470("§6§lMASTER OF CHALLENGES"));
        master.method_5880(true); // Name always visible

        if (world.method_8649(master)) {
            currentMaster = master;
            currentHp = 100;
            lastEventTime = System.currentTimeMillis();
            // For example, a 10-minute duration sets the deadline 600,000 ms after the spawn.
            eventEndTime = lastEventTime + (long) CobbleChallengeConfig.masterEventDurationMinutes * 60 * 1000;
            // Winners from a previous event must not carry over.
            participants.clear();

            bossBar.method_5408(1.0f);
            for (class_3222 online : player.method_5682().method_3760().method_14571()) {
                bossBar.method_14088(online);
            }

            String msg = CobbleChallengeConfig.masterAnnouncementMessage
                    .replace("{player}", triggerPlayerName != null ? triggerPlayerName : "Admin")
                    .replace("{streak}", String.valueOf(streak))
                    .replace("{x}", String.valueOf(spawnPos.method_10263()))
                    .replace("{y}", String.valueOf(spawnPos.method_10264()))
                    .replace("{z}", String.valueOf(spawnPos.method_10260()));

            ModNetworking.broadcastAnnouncement(msg, true, player.method_5682());
            if (player.method_5682() != null) {
                class_2561 chatMsg = class_2561.method_43470("§8[§6MCC§8] §e" + msg);
                player.method_5682().method_3760().method_43514(chatMsg, false);
            }
            CobbleChallengeMod.LOGGER.info("Master of Challenges spawned at {}", spawnPos);

            triggerRandomDialogue(master);
        }
    }

    /**
     * Makes up to ten random tries with offsets in [-radius, radius) on each axis, so a radius of
     * 20 gives −20..19. Each try takes the height from the field_13202 heightmap and accepts the
     * spot if method_26212 holds for the block below; otherwise returns null.
     */
    private class_2338 findSurfacePos(class_3218 world, class_2338 center, int radius) {
        for (int i = 0; i < 10; i++) {
            int x = center.method_10263() + RANDOM.nextInt(radius * 2) - radius;
            int z = center.method_10260() + RANDOM.nextInt(radius * 2) - radius;
            int y = world.method_8624(class_2902.class_2903.field_13202, x, z);
            class_2338 pos = new class_2338(x, y, z);

            // Check for solid ground below
            if (world.method_8320(pos.method_10074()).method_26212(world, pos.method_10074())) {
                return pos;
            }
        }
        return null;
    }

    /**
     * Ignored without an active event. The winner is recorded before resistance drops, so the
     * player whose win ends the event still gets the final reward. With a 15% loss: 100, 85, …,
     * 10, and then the seventh win gives −5, clamped to 0, which ends the event as defeated. A
     * loss of 0 never ends it.
     */
    public void onVictory(class_3222 player) {
        if (!isEventActive())
            return;

        participants.add(player.method_5667());

        if (CobbleChallengeConfig.enableMasterPoints) {
            PointManager.addPoints(player.method_5667(), CobbleChallengeConfig.masterPointsPerVictory);
            net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(player,
                    new com.example.cobblechallenge.network.SyncPointsPayload(
                            PointManager.getPoints(player.method_5667())));
            player.method_7353(class_2561.method_30163("§a§lVICTORY! §eYou earned "
                    + CobbleChallengeConfig.masterPointsPerVictory + " Pts for damaging the Master!"), false);
        } else {
            player.method_7353(class_2561.method_30163("§a§lVICTORY! §eYou damaged the Master!"), false);
        }

        currentHp -= CobbleChallengeConfig.masterVictoryHpLossPercentage;

        if (currentHp <= 0) {
            currentHp = 0;
            bossBar.method_5408(0.0f);
            endEvent(true);
        } else {
            bossBar.method_5408(currentHp / 100.0f);
            ModNetworking.broadcastAnnouncement(
                    "§6The Master of Challenges is weakening! §eResistance: " + currentHp + "%", false,
                    player.method_5682());
        }
    }

    /**
     * Joiners are passed to the boss bar through method_14088 during an event and through
     * method_14089 otherwise.
     */
    public void onPlayerJoin(class_3222 player) {
        if (isEventActive()) {
            bossBar.method_14088(player);
        } else {
            bossBar.method_14089(player);
        }
    }

    /**
     * The server is read from the entity before it is discarded. Winners are copied before the set
     * is cleared, so rewards go to a fixed list. With no server, the event still closes but there
     * is no announcement and no reward.
     */
    private void endEvent(boolean defeated) {
        if (currentMaster == null)
            return;
        class_1297 finishedMaster = currentMaster;
        MinecraftServer server = finishedMaster.method_5682();

        // Claim the event before side effects. A failure during despawn or
        // announcement must not cause a future tick to replay rewards.
        currentMaster = null;
        Set<UUID> rewardRecipients = Set.copyOf(participants);
        currentHp = 0;
        participants.clear();
        bossBar.method_14094();

        try {
            finishedMaster.method_31472();
        } catch (RuntimeException e) {
            CobbleChallengeMod.LOGGER.error("Could not discard the closed Master entity; rewards will not be replayed", e);
        }
        if (server == null) return;

        try {
            if (defeated) {
                ModNetworking.broadcastAnnouncement(
                        "§6§lThe Master of Challenges has been defeated! §eDistributing rare rewards to all participants...",
                        true, server);
            } else {
                ModNetworking.broadcastAnnouncement("§cThe Master of Challenges has vanished into the shadows...",
                        false, server);
            }
        } catch (RuntimeException e) {
            CobbleChallengeMod.LOGGER.error("Could not announce Master event closure", e);
        }

        if (defeated) {
            giveFinalRewards(server, rewardRecipients);
        }
    }

    /**
     * Online recipients get messages, points with a points sync, masterNumRareRewards item rolls
     * and a sound. Offline recipients get points only. Each player has their own try block so one
     * failure does not stop the rest.
     */
    private void giveFinalRewards(MinecraftServer server, Set<UUID> rewardRecipients) {
        for (UUID uuid : rewardRecipients) {
            try {
            class_3222 player = server.method_3760().method_14602(uuid);
            if (player != null) {
                player.method_7353(class_2561.method_30163("§6§l[Grand Reward] §6You helped defeat the Master!"),
                        false);
                if (CobbleChallengeConfig.enableMasterPoints) {
                    PointManager.addPoints(uuid, CobbleChallengeConfig.masterPointsDefeatReward);
                    net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(player,
                            new com.example.cobblechallenge.network.SyncPointsPayload(PointManager.getPoints(uuid)));
                    player.method_7353(
                            class_2561.method_30163("§a§l[REWARD] §eBonus: +" + CobbleChallengeConfig.masterPointsDefeatReward
                                    + " Challenge Points!"),
                            false);
                }
                for (int i = 0; i < CobbleChallengeConfig.masterNumRareRewards; i++) {
                    giveRandomRareReward(player);
                }
                player.method_37908().method_8396(null, player.method_24515(), class_3417.field_15195,
                        class_3419.field_15248, 1.0f, 1.0f);
            } else if (CobbleChallengeConfig.enableMasterPoints) {
                PointManager.addPoints(uuid, CobbleChallengeConfig.masterPointsDefeatReward);
            }
            } catch (RuntimeException e) {
                // Do not retry the whole event later: that could duplicate point
                // and item rewards already delivered to other participants.
                CobbleChallengeMod.LOGGER.error("Could not deliver final Master rewards to {}; event remains closed", uuid, e);
            }
        }
    }

    /**
     * Weighted pick. With weights 70, 25 and 5 the total is 100; a roll of 80 passes the running
     * totals 70 and 95, so the second reward is chosen. Quantity is uniform in [minQty, maxQty],
     * or exactly minQty when maxQty is not larger. A stack whose item equals field_8162 is skipped
     * with a log; since the running total stays above the roll, the next entry is then given
     * instead, and nothing is given if it was the last entry.
     */
    private void giveRandomRareReward(class_3222 player) {
        List<CobbleChallengeConfig.MasterReward> pool = CobbleChallengeConfig.masterRareRewards;
        if (pool.isEmpty())
            return;

        // Summed as a long so large weights cannot overflow. A total of zero or less returns,
        // since nextLong needs a positive bound.
        long totalWeight = 0;
        for (CobbleChallengeConfig.MasterReward r : pool)
            totalWeight += r.weight;
        if (totalWeight <= 0)
            return;

        long roll = RANDOM.nextLong(totalWeight);
        long currentWeight = 0;
        for (CobbleChallengeConfig.MasterReward r : pool) {
            currentWeight += r.weight;
            if (roll < currentWeight) {
                int qty = r.minQty + (r.maxQty > r.minQty ? RANDOM.nextInt(r.maxQty - r.minQty + 1) : 0);
                class_2960 id = class_2960.method_60654(r.id);
                class_1799 stack = new class_1799(class_7923.field_41178.method_10223(id), qty);
                if (stack.method_7909() == class_1802.field_8162) {
                    CobbleChallengeMod.LOGGER.error("Invalid item reward ID detected in config: {}", r.id);
                    continue;
                }
                // If method_7394 returns false, the stack is handed to method_7328.
                if (!player.method_31548().method_7394(stack))
                    player.method_7328(stack, true);
                player.method_7353(class_2561.method_30163("§7- Received: §e" + qty + "x " + r.name), false);
                BattleHistory.reward(player.method_5667(), qty + "x " + r.id);
                break;
            }
        }
    }

    /**
     * Manual dismissal: no rewards and no timeout announcement, and it also clears
     * DialogueManager. lastEventTime is left alone, so the cooldown still counts from the spawn.
     * server must not be null.
     */
    public void stopEvent(MinecraftServer server) {
        if (currentMaster != null) {
            currentMaster.method_31472();
            currentMaster = null;
        }
        DialogueManager.clearAll();
        bossBar.method_14094();
        participants.clear();
        currentHp = 0;
        server.method_3760().method_43514(
                class_2561.method_43470("§8[§6MCC§8] §cThe Master of Challenges has been dismissed.")
                        .method_27692(class_124.field_1061),
                false);
    }
}
