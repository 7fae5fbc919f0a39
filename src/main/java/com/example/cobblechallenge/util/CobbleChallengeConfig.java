package com.example.cobblechallenge.util;

import com.example.cobblechallenge.CobbleChallengeMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;

public class CobbleChallengeConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static boolean readable = true;
    private static JsonObject unrecognized = new JsonObject();

    private static final class Storage {
        private static final File CONFIG_FILE = new File(FabricLoader.getInstance().getConfigDir().toFile(), "cobble_challenge.json");
    }

    public static boolean enableShop = true;
    public static boolean enableStreaks = true;
    public static boolean enableStreakDiscounts = true;
    public static boolean enableCommandShop = true;
    public static boolean enableWeeklyChallenge = true;
    public static int communityCoopTarget = 40;
    public static boolean enableTrainerStyles = true;
    public static boolean enableBattleHistory = true;
    public static boolean enableSpirePerks = true;
    public static int historyLimit = 30;
    public static boolean enableRelicCoinRewards = true;
    public static boolean relicCoinsFromNormalBattles = true;
    public static boolean relicCoinsFromDraftBattles = true;
    public static boolean relicCoinsFromWinStreaks = true;
    public static List<String> enabledShopTabs = new ArrayList<>(Arrays.asList("pokeballs", "medicine", "evolution", "misc", "services", "gacha"));
    public static boolean enableGlobalAnnouncements = true;
    public static int gachaAnnounceWeightThreshold = 10;
    public static boolean announceGacha = true;
    public static String gachaAnnounceMessage = "✨ {player} WON A {item}! ✨";
    public static boolean announceLeaderboard = true;
    public static String leaderboardAnnounceMessage = "🏆 NEW RECORD: {player} reached streak {streak} (Lv {level})! 🏆";
    public static List<Integer> leaderboardAnnounceLevels = new ArrayList<>(Arrays.asList(50, 60, 70, 80, 90, 100));
    public static int announcementDisplayTicks = 120;
    public static boolean announceDraftVictory = true;
    public static String draftVictoryMessage = "🏆 {player} HAS CONQUERED THE ULTIMATE CHALLENGE! 🏆";
    public static boolean enableMasterEvent = true;
    public static double masterSpawnChanceBase = 1.0;
    public static double masterSpawnChanceMultiplier = 0.5;
    public static int masterVictoryHpLossPercentage = 10;
    public static int masterPointsPerVictory = 250;
    public static int masterGlobalCooldownMinutes = 60;
    public static int masterEventDurationMinutes = 30;
    public static String masterAnnouncementMessage = "🔥 {player}'s {streak} win streak attracted the MASTER OF CHALLENGES in {x}, {y}, {z}! 🔥";
    public static int masterNumRareRewards = 2;
    public static int masterPointsDefeatReward = 500;
    public static boolean enableNpcDialogue = true;
    public static List<String> masterDialogues = new ArrayList<>(Arrays.asList(
        "WHO DARES DISTURB MY SLUMBER?!",
        "I HAVE COME TO TEST YOUR SOUL!",
        "ONLY THE WORTHY SHALL PASS!",
        "YOUR POKEMON LOOK... WEAK.",
        "IS THIS ALL YOU HAVE?",
        "FACE THE ULTIMATE CHALLENGE!"
    ));
    public static boolean enableMegaShowdown = true;
    public static boolean enableCoop = true;
    public static int coopInviteExpirySeconds = 30;
    public static int coopInviteRadiusBlocks = 30;
    public static boolean coopStreakCountsForBoth = true;
    public static boolean enablePrestigeTitles = true;
    public static boolean enableBattleRecap = true;
    public static boolean enableSpire = true;
    public static boolean enableTwoFronts = true;
    public static boolean enableMonthlyLeaderboardReset = false;
    public static String lastLeaderboardReset = "none";

    // ── 2. Prices, points and rerolls ──
    public static int priceMaxIVs = 5000;
    public static int priceResetEVs = 1000;
    public static int priceShinyfy = 25000;
    public static int priceMysteryBox = 250;
    public static boolean enableDraftRerolls = true;
    public static int priceDraftReroll = 50;
    public static int pointsBaseReward = 15;
    public static int pointsPerTenLevels = 15;
    public static int pointsLevel100Bonus = 0;
    public static boolean enableStreakPointBonus = true;
    public static int streakBonusPercentPerFiveWins = 10;
    public static int streakBonusMaxPercent = 50;
    public static boolean enableStandardPoints = true;
    public static boolean enableCoopPoints = true;
    public static boolean enableMasterPoints = true;
    public static boolean enableDraftPoints = true;
    public static boolean enableSpirePoints = true;

    // ── 3. Chat messages ──
    public static boolean announceStreaks = true;
    public static int streakAnnounceInterval = 5;
    public static int epicStreakThreshold = 15;
    public static String streakMessage = "{player} reached a {streak} win streak!";
    public static String streakMessageEpic = ">>> {player} is dominating the arena ({streak} win streak) <<<!";

    // ── 4. Items and loot ──
    public static class ShopItem {
        public String id, name, texture, category;
        public int price, quantity;
        public ShopItem(String id, String name, String texture, int price, int quantity, String category) {
            this.id = id; this.name = name; this.texture = texture; this.price = price; this.quantity = quantity; this.category = category;
        }
    }

    public static class GachaReward {
        public String id, name;
        public int weight, minQty, maxQty;
        public GachaReward(String id, String name, int weight, int minQty, int maxQty) {
            this.id = id; this.name = name; this.weight = weight; this.minQty = minQty; this.maxQty = maxQty;
        }
    }

    public static class MasterReward {
        public String id, name;
        public int weight, minQty, maxQty;
        public MasterReward(String id, String name, int weight, int minQty, int maxQty) {
            this.id = id; this.name = name; this.weight = weight; this.minQty = minQty; this.maxQty = maxQty;
        }
    }

    public static List<ShopItem> shopItems = new ArrayList<>();
    public static List<GachaReward> gachaRewards = new ArrayList<>();
    public static List<MasterReward> masterRareRewards = new ArrayList<>();

    static {
        gachaRewards.add(new GachaReward("cobblemon:master_ball", "Master Ball", 2, 1, 1));
        gachaRewards.add(new GachaReward("cobblemon:life_orb", "Life Orb", 3, 1, 1));
        gachaRewards.add(new GachaReward("cobblemon:ability_patch", "Ability Patch", 5, 1, 1));
        gachaRewards.add(new GachaReward("cobblemon:lucky_egg", "Lucky Egg", 20, 1, 1));
        gachaRewards.add(new GachaReward("cobblemon:rare_candy", "Rare Candy", 50, 1, 2));
        gachaRewards.add(new GachaReward("cobblemon:fire_stone", "Fire Stone", 10, 1, 1));
        gachaRewards.add(new GachaReward("cobblemon:water_stone", "Water Stone", 10, 1, 1));
        gachaRewards.add(new GachaReward("cobblemon:thunder_stone", "Thunder Stone", 10, 1, 1));
        gachaRewards.add(new GachaReward("cobblemon:leaf_stone", "Leaf Stone", 10, 1, 1));
        gachaRewards.add(new GachaReward("cobblemon:zinc", "Zinc", 10, 1, 1));
        gachaRewards.add(new GachaReward("cobblemon:calcium", "Calcium", 10, 1, 1));
        gachaRewards.add(new GachaReward("cobblemon:iron", "Iron", 10, 1, 1));
        gachaRewards.add(new GachaReward("cobblemon:carbos", "Carbos", 10, 1, 1));
        gachaRewards.add(new GachaReward("cobblemon:protein", "Protein", 10, 1, 1));
        gachaRewards.add(new GachaReward("cobblemon:hp_up", "HP Up", 10, 1, 1));
        gachaRewards.add(new GachaReward("cobblemon:exp_candy_l", "Exp. Candy L", 100, 1, 2));
        gachaRewards.add(new GachaReward("cobblemon:max_revive", "Max Revive", 70, 1, 1));
        gachaRewards.add(new GachaReward("cobblemon:max_potion", "Max Potion", 100, 1, 2));
        gachaRewards.add(new GachaReward("cobblemon:great_ball", "Great Ball", 200, 1, 4));
        gachaRewards.add(new GachaReward("cobblemon:super_potion", "Super Potion", 150, 1, 3));
        gachaRewards.add(new GachaReward("cobblemon:poke_ball", "Poké Ball", 100, 1, 3));
        gachaRewards.add(new GachaReward("cobblemon:potion", "Potion", 100, 1, 3));

        // Poké Balls
        shopItems.add(new ShopItem("cobblemon:poke_ball", "Poké Ball", "cobblemon:poke_ball", 50, 5, "pokeballs"));
        shopItems.add(new ShopItem("cobblemon:great_ball", "Great Ball", "cobblemon:great_ball", 100, 5, "pokeballs"));
        shopItems.add(new ShopItem("cobblemon:ultra_ball", "Ultra Ball", "cobblemon:ultra_ball", 200, 5, "pokeballs"));
        shopItems.add(new ShopItem("cobblemon:premier_ball", "Premier Ball", "cobblemon:premier_ball", 250, 5, "pokeballs"));
        shopItems.add(new ShopItem("cobblemon:heal_ball", "Heal Ball", "cobblemon:heal_ball", 150, 5, "pokeballs"));
        shopItems.add(new ShopItem("cobblemon:net_ball", "Net Ball", "cobblemon:net_ball", 150, 5, "pokeballs"));
        shopItems.add(new ShopItem("cobblemon:nest_ball", "Nest Ball", "cobblemon:nest_ball", 150, 5, "pokeballs"));
        shopItems.add(new ShopItem("cobblemon:dive_ball", "Dive Ball", "cobblemon:dive_ball", 150, 5, "pokeballs"));
        shopItems.add(new ShopItem("cobblemon:dusk_ball", "Dusk Ball", "cobblemon:dusk_ball", 150, 5, "pokeballs"));
        shopItems.add(new ShopItem("cobblemon:timer_ball", "Timer Ball", "cobblemon:timer_ball", 200, 5, "pokeballs"));
        shopItems.add(new ShopItem("cobblemon:quick_ball", "Quick Ball", "cobblemon:quick_ball", 250, 5, "pokeballs"));
        shopItems.add(new ShopItem("cobblemon:luxury_ball", "Luxury Ball", "cobblemon:luxury_ball", 300, 5, "pokeballs"));

        // Medicine
        shopItems.add(new ShopItem("cobblemon:potion", "Potion", "cobblemon:potion", 20, 5, "medicine"));
        shopItems.add(new ShopItem("cobblemon:super_potion", "Super Potion", "cobblemon:super_potion", 60, 5, "medicine"));
        shopItems.add(new ShopItem("cobblemon:hyper_potion", "Hyper Potion", "cobblemon:hyper_potion", 120, 5, "medicine"));
        shopItems.add(new ShopItem("cobblemon:max_potion", "Max Potion", "cobblemon:max_potion", 100, 1, "medicine"));
        shopItems.add(new ShopItem("cobblemon:full_restore", "Full Restore", "cobblemon:full_restore", 150, 1, "medicine"));
        shopItems.add(new ShopItem("cobblemon:revive", "Revive", "cobblemon:revive", 150, 1, "medicine"));
        shopItems.add(new ShopItem("cobblemon:max_revive", "Max Revive", "cobblemon:max_revive", 250, 1, "medicine"));
        shopItems.add(new ShopItem("cobblemon:full_heal", "Full Heal", "cobblemon:full_heal", 60, 1, "medicine"));
        shopItems.add(new ShopItem("cobblemon:ether", "Ether", "cobblemon:ether", 100, 1, "medicine"));
        shopItems.add(new ShopItem("cobblemon:max_ether", "Max Ether", "cobblemon:max_ether", 200, 1, "medicine"));
        shopItems.add(new ShopItem("cobblemon:elixir", "Elixir", "cobblemon:elixir", 200, 1, "medicine"));
        shopItems.add(new ShopItem("cobblemon:max_elixir", "Max Elixir", "cobblemon:max_elixir", 350, 1, "medicine"));

        // Evolution
        shopItems.add(new ShopItem("cobblemon:fire_stone", "Fire Stone", "cobblemon:fire_stone", 200, 1, "evolution"));
        shopItems.add(new ShopItem("cobblemon:water_stone", "Water Stone", "cobblemon:water_stone", 200, 1, "evolution"));
        shopItems.add(new ShopItem("cobblemon:thunder_stone", "Thunder Stone", "cobblemon:thunder_stone", 200, 1, "evolution"));
        shopItems.add(new ShopItem("cobblemon:leaf_stone", "Leaf Stone", "cobblemon:leaf_stone", 200, 1, "evolution"));
        shopItems.add(new ShopItem("cobblemon:moon_stone", "Moon Stone", "cobblemon:moon_stone", 200, 1, "evolution"));
        shopItems.add(new ShopItem("cobblemon:sun_stone", "Sun Stone", "cobblemon:sun_stone", 200, 1, "evolution"));
        shopItems.add(new ShopItem("cobblemon:shiny_stone", "Shiny Stone", "cobblemon:shiny_stone", 200, 1, "evolution"));
        shopItems.add(new ShopItem("cobblemon:dusk_stone", "Dusk Stone", "cobblemon:dusk_stone", 200, 1, "evolution"));
        shopItems.add(new ShopItem("cobblemon:dawn_stone", "Dawn Stone", "cobblemon:dawn_stone", 200, 1, "evolution"));
        shopItems.add(new ShopItem("cobblemon:ice_stone", "Ice Stone", "cobblemon:ice_stone", 200, 1, "evolution"));
        shopItems.add(new ShopItem("cobblemon:oval_stone", "Oval Stone", "cobblemon:oval_stone", 200, 1, "evolution"));
        shopItems.add(new ShopItem("cobblemon:everstone", "Everstone", "cobblemon:everstone", 100, 1, "evolution"));

        // Misc
        shopItems.add(new ShopItem("cobblemon:rare_candy", "Rare Candy", "cobblemon:rare_candy", 300, 1, "misc"));
        shopItems.add(new ShopItem("cobblemon:exp_candy_xs", "Exp. Candy XS", "cobblemon:exp_candy_xs", 10, 1, "misc"));
        shopItems.add(new ShopItem("cobblemon:exp_candy_s", "Exp. Candy S", "cobblemon:exp_candy_s", 25, 1, "misc"));
        shopItems.add(new ShopItem("cobblemon:exp_candy_m", "Exp. Candy M", "cobblemon:exp_candy_m", 50, 1, "misc"));
        shopItems.add(new ShopItem("cobblemon:exp_candy_l", "Exp. Candy L", "cobblemon:exp_candy_l", 100, 1, "misc"));
        shopItems.add(new ShopItem("cobblemon:exp_candy_xl", "Exp. Candy XL", "cobblemon:exp_candy_xl", 200, 1, "misc"));
        shopItems.add(new ShopItem("cobblemon:hp_up", "HP Up", "cobblemon:hp_up", 400, 1, "misc"));
        shopItems.add(new ShopItem("cobblemon:protein", "Protein", "cobblemon:protein", 400, 1, "misc"));
        shopItems.add(new ShopItem("cobblemon:iron", "Iron", "cobblemon:iron", 400, 1, "misc"));
        shopItems.add(new ShopItem("cobblemon:calcium", "Calcium", "cobblemon:calcium", 400, 1, "misc"));
        shopItems.add(new ShopItem("cobblemon:zinc", "Zinc", "cobblemon:zinc", 400, 1, "misc"));
        shopItems.add(new ShopItem("cobblemon:carbos", "Carbos", "cobblemon:carbos", 400, 1, "misc"));

        // Master
        masterRareRewards.add(new MasterReward("cobblemon:ability_patch", "Ability Patch", 10, 1, 1));
        masterRareRewards.add(new MasterReward("cobblemon:master_ball", "Master Ball", 5, 1, 1));
        masterRareRewards.add(new MasterReward("cobblemon:bottle_cap_gold", "Gold Bottle Cap", 15, 1, 2));
        masterRareRewards.add(new MasterReward("cobblemon:choice_scarf", "Choice Scarf", 20, 1, 1));
        masterRareRewards.add(new MasterReward("cobblemon:choice_specs", "Choice Specs", 20, 1, 1));
        masterRareRewards.add(new MasterReward("cobblemon:choice_band", "Choice Band", 20, 1, 1));
        masterRareRewards.add(new MasterReward("cobblemon:assault_vest", "Assault Vest", 20, 1, 1));
        masterRareRewards.add(new MasterReward("cobblemon:rocky_helmet", "Rocky Helmet", 20, 1, 1));
    }

    public static int getDiscountedPrice(int originalPrice, int streak) {
        if (!enableStreakDiscounts || !enableStreaks) return originalPrice;
        int discountPercent = (streak / 5) * 5;
        if (discountPercent > 25) discountPercent = 25;
        if (discountPercent <= 0) return originalPrice;
        
        return originalPrice - (int) ((long) originalPrice * discountPercent / 100L);
    }

    public static boolean load() {
        return load(Storage.CONFIG_FILE);
    }

    static boolean load(File file) {
        if (!file.exists()) {
            validate();
            unrecognized = new JsonObject();
            readable = true;
            return save(file);
        }

        try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            applyJson(JsonParser.parseReader(reader).getAsJsonObject());
        } catch (Exception e) {
            CobbleChallengeMod.LOGGER.error(
                    "Failed to load CobbleChallenge config; existing settings and file retained!", e);
            readable = false;
            return false;
        }

        readable = true;
        return save(file);
    }

    private static void applyJson(JsonObject json) {
        // Snapshot the complete current state first. A partially valid file must
        // not leave some settings updated and others on their previous values.
        Map<Field, JsonElement> previous = new LinkedHashMap<>();
        try {
            for (Field field : CobbleChallengeConfig.class.getFields()) {
                if (Modifier.isStatic(field.getModifiers())
                        && !Modifier.isFinal(field.getModifiers())) {
                    previous.put(field, GSON.toJsonTree(field.get(null), field.getGenericType()));
                }
            }
        } catch (IllegalAccessException impossible) {
            throw new IllegalStateException("Cannot preserve current settings", impossible);
        }

        try {
        if(json.has("enableShop")) enableShop = json.get("enableShop").getAsBoolean();
        if(json.has("enableWeeklyChallenge")) enableWeeklyChallenge = json.get("enableWeeklyChallenge").getAsBoolean();
        if(json.has("communityCoopTarget")) communityCoopTarget = json.get("communityCoopTarget").getAsInt();
        if(json.has("enableTrainerStyles")) enableTrainerStyles = json.get("enableTrainerStyles").getAsBoolean();
        if(json.has("enableBattleHistory")) enableBattleHistory = json.get("enableBattleHistory").getAsBoolean();
        if(json.has("enableSpirePerks")) enableSpirePerks = json.get("enableSpirePerks").getAsBoolean();
        if(json.has("historyLimit")) historyLimit = json.get("historyLimit").getAsInt();
        enableRelicCoinRewards = !json.has("enableRelicCoinRewards")
                || json.get("enableRelicCoinRewards").getAsBoolean();
        relicCoinsFromNormalBattles = !json.has("relicCoinsFromNormalBattles")
                || json.get("relicCoinsFromNormalBattles").getAsBoolean();
        relicCoinsFromDraftBattles = !json.has("relicCoinsFromDraftBattles")
                || json.get("relicCoinsFromDraftBattles").getAsBoolean();
        relicCoinsFromWinStreaks = !json.has("relicCoinsFromWinStreaks")
                || json.get("relicCoinsFromWinStreaks").getAsBoolean();
        if(json.has("enableStreaks")) enableStreaks = json.get("enableStreaks").getAsBoolean();
        if(json.has("enableStreakDiscounts")) enableStreakDiscounts = json.get("enableStreakDiscounts").getAsBoolean();
        if(json.has("enableCommandShop")) enableCommandShop = json.get("enableCommandShop").getAsBoolean();
        if(json.has("enabledShopTabs")) {
            enabledShopTabs.clear();
            json.get("enabledShopTabs").getAsJsonArray().forEach(e -> enabledShopTabs.add(e.getAsString()));
        }

        if(json.has("enableMegaShowdown")) enableMegaShowdown = json.get("enableMegaShowdown").getAsBoolean();
        if(json.has("enableSpire")) enableSpire = json.get("enableSpire").getAsBoolean();
        if(json.has("enableTwoFronts")) enableTwoFronts = json.get("enableTwoFronts").getAsBoolean();
        if(json.has("enableGlobalAnnouncements")) enableGlobalAnnouncements = json.get("enableGlobalAnnouncements").getAsBoolean();
        if(json.has("gachaAnnounceWeightThreshold")) gachaAnnounceWeightThreshold = json.get("gachaAnnounceWeightThreshold").getAsInt();
        if(json.has("announceGacha")) announceGacha = json.get("announceGacha").getAsBoolean();
        if(json.has("gachaAnnounceMessage")) gachaAnnounceMessage = json.get("gachaAnnounceMessage").getAsString();
        if(json.has("announceLeaderboard")) announceLeaderboard = json.get("announceLeaderboard").getAsBoolean();
        if(json.has("leaderboardAnnounceMessage")) leaderboardAnnounceMessage = json.get("leaderboardAnnounceMessage").getAsString();
        if(json.has("leaderboardAnnounceLevels")) {
            leaderboardAnnounceLevels.clear();
            json.get("leaderboardAnnounceLevels").getAsJsonArray().forEach(e -> leaderboardAnnounceLevels.add(e.getAsInt()));
        }
        if(json.has("announcementDisplayTicks")) announcementDisplayTicks = json.get("announcementDisplayTicks").getAsInt();
        if(json.has("announceDraftVictory")) announceDraftVictory = json.get("announceDraftVictory").getAsBoolean();
        if(json.has("draftVictoryMessage")) draftVictoryMessage = json.get("draftVictoryMessage").getAsString();
        if(json.has("enableMonthlyLeaderboardReset")) enableMonthlyLeaderboardReset = json.get("enableMonthlyLeaderboardReset").getAsBoolean();
        if(json.has("lastLeaderboardReset")) lastLeaderboardReset = json.get("lastLeaderboardReset").getAsString();
        if(json.has("priceMaxIVs")) priceMaxIVs = json.get("priceMaxIVs").getAsInt();
        if(json.has("priceResetEVs")) priceResetEVs = json.get("priceResetEVs").getAsInt();
        if(json.has("priceShinyfy")) priceShinyfy = json.get("priceShinyfy").getAsInt();
        if(json.has("priceMysteryBox")) priceMysteryBox = json.get("priceMysteryBox").getAsInt();
        if(json.has("enableDraftRerolls")) enableDraftRerolls = json.get("enableDraftRerolls").getAsBoolean();
        if(json.has("priceDraftReroll")) priceDraftReroll = json.get("priceDraftReroll").getAsInt();
        if(json.has("pointsBaseReward")) pointsBaseReward = json.get("pointsBaseReward").getAsInt();
        if(json.has("pointsPerTenLevels")) pointsPerTenLevels = json.get("pointsPerTenLevels").getAsInt();
        if(json.has("pointsLevel100Bonus")) pointsLevel100Bonus = json.get("pointsLevel100Bonus").getAsInt();
        if(json.has("enableStreakPointBonus")) enableStreakPointBonus = json.get("enableStreakPointBonus").getAsBoolean();
        if(json.has("streakBonusPercentPerFiveWins")) streakBonusPercentPerFiveWins = json.get("streakBonusPercentPerFiveWins").getAsInt();
        if(json.has("streakBonusMaxPercent")) streakBonusMaxPercent = json.get("streakBonusMaxPercent").getAsInt();
        if(json.has("enableStandardPoints")) enableStandardPoints = json.get("enableStandardPoints").getAsBoolean();
        if(json.has("enableCoopPoints")) enableCoopPoints = json.get("enableCoopPoints").getAsBoolean();
        if(json.has("enableMasterPoints")) enableMasterPoints = json.get("enableMasterPoints").getAsBoolean();
        if(json.has("enableDraftPoints")) enableDraftPoints = json.get("enableDraftPoints").getAsBoolean();
        if(json.has("enableSpirePoints")) enableSpirePoints = json.get("enableSpirePoints").getAsBoolean();
        if(json.has("announceStreaks")) announceStreaks = json.get("announceStreaks").getAsBoolean();
        if(json.has("streakAnnounceInterval")) streakAnnounceInterval = json.get("streakAnnounceInterval").getAsInt();
        if(json.has("epicStreakThreshold")) epicStreakThreshold = json.get("epicStreakThreshold").getAsInt();
        if(json.has("streakMessage")) streakMessage = json.get("streakMessage").getAsString();
        if(json.has("streakMessageEpic")) streakMessageEpic = json.get("streakMessageEpic").getAsString();

        if(json.has("shopItems")) shopItems = GSON.fromJson(json.get("shopItems"), new TypeToken<List<ShopItem>>(){}.getType());
        if(json.has("gachaRewards")) gachaRewards = GSON.fromJson(json.get("gachaRewards"), new TypeToken<List<GachaReward>>(){}.getType());
        if(json.has("enableMasterEvent")) enableMasterEvent = json.get("enableMasterEvent").getAsBoolean();
        if(json.has("masterSpawnChanceBase")) masterSpawnChanceBase = json.get("masterSpawnChanceBase").getAsDouble();
        if(json.has("masterSpawnChanceMultiplier")) masterSpawnChanceMultiplier = json.get("masterSpawnChanceMultiplier").getAsDouble();
        if(json.has("masterVictoryHpLossPercentage")) masterVictoryHpLossPercentage = json.get("masterVictoryHpLossPercentage").getAsInt();
        if(json.has("masterPointsPerVictory")) masterPointsPerVictory = json.get("masterPointsPerVictory").getAsInt();
        if(json.has("masterGlobalCooldownMinutes")) masterGlobalCooldownMinutes = json.get("masterGlobalCooldownMinutes").getAsInt();
        if(json.has("masterEventDurationMinutes")) masterEventDurationMinutes = json.get("masterEventDurationMinutes").getAsInt();
        if(json.has("masterAnnouncementMessage")) masterAnnouncementMessage = json.get("masterAnnouncementMessage").getAsString();
        if(json.has("masterNumRareRewards")) masterNumRareRewards = json.get("masterNumRareRewards").getAsInt();
        if(json.has("masterPointsDefeatReward")) masterPointsDefeatReward = json.get("masterPointsDefeatReward").getAsInt();
        if(json.has("enableNpcDialogue")) enableNpcDialogue = json.get("enableNpcDialogue").getAsBoolean();
        if(json.has("masterDialogues")) {
            masterDialogues.clear();
            json.get("masterDialogues").getAsJsonArray().forEach(e -> masterDialogues.add(e.getAsString()));
        }
        if(json.has("masterRareRewards")) masterRareRewards = GSON.fromJson(json.get("masterRareRewards"), new TypeToken<List<MasterReward>>(){}.getType());

        if(json.has("enableCoop")) enableCoop = json.get("enableCoop").getAsBoolean();
        if(json.has("coopInviteExpirySeconds")) coopInviteExpirySeconds = json.get("coopInviteExpirySeconds").getAsInt();
        if(json.has("coopInviteRadiusBlocks")) coopInviteRadiusBlocks = json.get("coopInviteRadiusBlocks").getAsInt();
        if(json.has("coopStreakCountsForBoth")) coopStreakCountsForBoth = json.get("coopStreakCountsForBoth").getAsBoolean();
        if(json.has("enablePrestigeTitles")) enablePrestigeTitles = json.get("enablePrestigeTitles").getAsBoolean();
        if(json.has("enableBattleRecap")) enableBattleRecap = json.get("enableBattleRecap").getAsBoolean();

            validate();

            JsonObject extras = new JsonObject();
            HashSet<String> known = new HashSet<>();
            previous.keySet().forEach(field -> known.add(field.getName()));
            json.entrySet().forEach(entry -> {
                String key = entry.getKey();
                if (!key.startsWith("_comment_") && !known.contains(key)) {
                    extras.add(key, entry.getValue());
                }
            });
            unrecognized = extras;
        } catch (RuntimeException failure) {
            try {
                for (Map.Entry<Field, JsonElement> entry : previous.entrySet()) {
                    Field field = entry.getKey();
                    field.set(null, GSON.fromJson(entry.getValue(), field.getGenericType()));
                }
            } catch (IllegalAccessException impossible) {
                throw new IllegalStateException("Cannot restore previous settings", impossible);
            }
            throw failure;
        }
    }

    public static boolean save() {
        return readable && save(Storage.CONFIG_FILE);
    }

    static boolean save(File file) {
        if (!readable) return false;
        JsonObject json = new JsonObject();
        json.addProperty("_comment_readme", "Back up this file before editing. Keep settings at the top level. Use UTF-8 JSON: true/false without quotes, double quotes around text, no trailing commas. Generated _comment_ keys are help text, not settings.");
        json.addProperty("_comment_reload", "Apply changes with /ch reload (operator permission level 2) or a server restart. Minecraft's /reload is for datapacks. CP = Challenger Points; Relic Coins are a separate item.");

        json.addProperty("_comment_SECTION_1", "=== 1. Game modes and integrations ===");
        setting(json, "enableWeeklyChallenge", enableWeeklyChallenge, "Enable the weekly fixed-opponent challenge and its weekly ranking. Default: true.");
        setting(json, "enableSpire", enableSpire, "Enable Infinite Spire ascents. Default: true.");
        setting(json, "enableSpirePerks", enableSpirePerks, "Offer perk choices after Spire boss floors. Only applies to Infinite Spire. Default: true.");
        setting(json, "enableTwoFronts", enableTwoFronts, "Enable Two Fronts, the expedition that splits a party into two teams. Courses are configured in datapacks. Default: true.");
        setting(json, "enableTrainerStyles", enableTrainerStyles, "Use trainer styles when generating opponents. When off, style-based generation uses random teams. Default: true.");
        setting(json, "enableMegaShowdown", enableMegaShowdown, "Allow eligible NPCs to use Mega Showdown battle mechanics when that mod is installed. Default: true.");

        json.addProperty("_comment_SECTION_2", "=== 2. Co-op and weekly community goal ===");
        setting(json, "enableCoop", enableCoop, "Allow players to invite a partner to co-op double battles. Default: true.");
        setting(json, "coopInviteExpirySeconds", coopInviteExpirySeconds, "Seconds before a co-op invitation expires; minimum 1. Default: 30.");
        setting(json, "coopInviteRadiusBlocks", coopInviteRadiusBlocks, "Maximum distance in blocks between co-op partners for an invitation; minimum 1. Default: 30.");
        setting(json, "coopStreakCountsForBoth", coopStreakCountsForBoth, "Also count eligible co-op wins toward the invited partner's streak. Requires enableStreaks. Default: true.");
        setting(json, "communityCoopTarget", communityCoopTarget, "Co-op wins needed server-wide per week (Monday UTC); 0 disables the goal, maximum 100000. Requires both co-op and weekly challenges. After the first win, a new positive target takes effect next week. Default: 40.");

        json.addProperty("_comment_SECTION_3", "=== 3. Win streaks, rankings and player records ===");
        setting(json, "enableStreaks", enableStreaks, "Track eligible win streaks: level 50+, level sync on, perfect IVs off and legendaries off. Default: true.");
        setting(json, "enableMonthlyLeaderboardReset", enableMonthlyLeaderboardReset, "Clear the streak rankings when the recorded month differs from the current server month. Enabling this on an existing server can clear the rankings on the next check. Default: false.");
        setting(json, "lastLeaderboardReset", lastLeaderboardReset, "Managed by the server. Do not edit: changing this marker can trigger a ranking reset.");
        setting(json, "enablePrestigeTitles", enablePrestigeTitles, "Display unlocked prestige titles on player nameplates. Default: true.");
        setting(json, "enableBattleHistory", enableBattleHistory, "Record new results in each player's battle journal. Turning this off does not delete existing entries. Default: true.");
        setting(json, "historyLimit", historyLimit, "Maximum journal entries retained per player, from 5 to 100. Older entries are trimmed when a new battle is recorded. Default: 30.");
        setting(json, "enableBattleRecap", enableBattleRecap, "Automatically show the post-battle report when available. Players can still open their latest report with /ch recap. Default: true.");

        json.addProperty("_comment_SECTION_4", "=== 4. Challenger Points (CP) ===");
        setting(json, "pointsBaseReward", pointsBaseReward, "Base payout at level 10, in CP; minimum 0. The level formula pays at least 1 CP when enabled. Use the mode switches below to disable battle CP. Default: 15.");
        setting(json, "pointsPerTenLevels", pointsPerTenLevels, "Additional CP per full 10 levels above level 10; minimum 0. Default: 15.");
        setting(json, "pointsLevel100Bonus", pointsLevel100Bonus, "Extra CP added by the level formula at exactly level 100; minimum 0. Default: 0.");
        setting(json, "enableStreakPointBonus", enableStreakPointBonus, "Apply an extra percentage to the CP payout on streak-eligible wins. Default: true.");
        setting(json, "streakBonusPercentPerFiveWins", streakBonusPercentPerFiveWins, "Percentage added per five consecutive wins when the streak point bonus is on; minimum 0. Default: 10.");
        setting(json, "streakBonusMaxPercent", streakBonusMaxPercent, "Maximum total streak bonus as a percentage of base CP; minimum 0. Default: 50.");
        setting(json, "enableStandardPoints", enableStandardPoints, "Award battle CP for standard solo challenge victories. Does not control item rewards. Default: true.");
        setting(json, "enableCoopPoints", enableCoopPoints, "Award battle CP for co-op victories, including the partner's payout. Default: true.");
        setting(json, "enableDraftPoints", enableDraftPoints, "Award battle CP for winning a Draft challenge. Default: true.");
        setting(json, "enableSpirePoints", enableSpirePoints, "Award CP for eligible victories in Infinite Spire. Default: true.");
        setting(json, "enableMasterPoints", enableMasterPoints, "Award CP for individual Master victories and for the final defeat of the boss. Does not disable rare loot. Default: true.");

        json.addProperty("_comment_SECTION_5", "=== 5. Relic Coins (item rewards) ===");
        setting(json, "enableRelicCoinRewards", enableRelicCoinRewards, "Master switch for cobblemon:relic_coin from battles and streaks. Set false to disable all three sources below. CP, other items and custom loot pools are unchanged. Default: true.");
        setting(json, "relicCoinsFromNormalBattles", relicCoinsFromNormalBattles, "Allow Relic Coins from non-Draft battle payouts when the master coin switch is on. Default: true.");
        setting(json, "relicCoinsFromDraftBattles", relicCoinsFromDraftBattles, "Allow Relic Coins from Draft battle payouts when the master coin switch is on. Default: true.");
        setting(json, "relicCoinsFromWinStreaks", relicCoinsFromWinStreaks, "Allow bonus Relic Coins at win streak milestones when the master coin switch is on. Default: true.");

        json.addProperty("_comment_SECTION_6", "=== 6. Draft offers ===");
        setting(json, "enableDraftRerolls", enableDraftRerolls, "Allow players to spend CP to replace a set of Draft offers during selection. Default: true.");
        setting(json, "priceDraftReroll", priceDraftReroll, "Starting cost in CP, from 0 to 1000000. Each paid reroll in the same Draft doubles the next price (50, 100, 200...). Set 0 for free rerolls. Default: 50.");

        json.addProperty("_comment_SECTION_7", "=== 7. Shop access and prices ===");
        setting(json, "enableShop", enableShop, "Open the points shop for purchases. Turning it off does not disable earning CP. Default: true.");
        setting(json, "enableCommandShop", enableCommandShop, "Allow /ch shop away from a trainer. Turn off for NPC access only; enableShop still applies. Default: true.");
        setting(json, "enabledShopTabs", enabledShopTabs, "List of visible tabs. Accepted IDs: pokeballs, medicine, evolution, misc, services, gacha. Omit a tab to hide it.");
        setting(json, "enableStreakDiscounts", enableStreakDiscounts, "Discount catalog items and services by 5% per five wins, up to 25%. Requires enableStreaks. Does not discount Mystery Boxes or Draft rerolls. Default: true.");
        setting(json, "priceMaxIVs", priceMaxIVs, "Base service price in CP to maximize IVs; minimum 0. Default: 5000.");
        setting(json, "priceResetEVs", priceResetEVs, "Base service price in CP to reset EVs; minimum 0. Default: 1000.");
        setting(json, "priceShinyfy", priceShinyfy, "Base service price in CP to turn a Pokemon shiny; minimum 0. Default: 25000.");
        setting(json, "priceMysteryBox", priceMysteryBox, "Fixed CP cost per Mystery Box in the gacha tab; minimum 0. Default: 250.");

        json.addProperty("_comment_SECTION_8", "=== 8. Master of Challenges event ===");
        setting(json, "enableMasterEvent", enableMasterEvent, "Allow the Master to spawn naturally on eligible streak wins. Default: true.");
        setting(json, "masterSpawnChanceBase", masterSpawnChanceBase, "Base spawn chance per eligible check, as a percentage from 0 to 100 (1 means 1%). Default: 1.0.");
        setting(json, "masterSpawnChanceMultiplier", masterSpawnChanceMultiplier, "Extra percentage points per five streak wins; minimum 0. Chance = base + (streak / 5.0) x multiplier. Default: 0.5.");
        setting(json, "masterGlobalCooldownMinutes", masterGlobalCooldownMinutes, "Server-wide cooldown in minutes between Master events; 0 disables the cooldown. Default: 60.");
        setting(json, "masterEventDurationMinutes", masterEventDurationMinutes, "Minutes before an undefeated Master despawns; minimum 1. Default: 30.");
        setting(json, "masterVictoryHpLossPercentage", masterVictoryHpLossPercentage, "Percentage points removed from the Master's shared health per victory, from 1 to 100. At 10, ten victories defeat the boss. Default: 10.");
        setting(json, "masterPointsPerVictory", masterPointsPerVictory, "CP per individual victory against the Master; minimum 0. Requires enableMasterPoints. Default: 250.");
        setting(json, "masterPointsDefeatReward", masterPointsDefeatReward, "Bonus CP for eligible participants when the Master is fully defeated; minimum 0. Requires enableMasterPoints. Default: 500.");
        setting(json, "masterNumRareRewards", masterNumRareRewards, "Number of rolls from masterRareRewards per online eligible participant on final defeat; 0 disables item rolls. Default: 2.");
        setting(json, "enableNpcDialogue", enableNpcDialogue, "Allow the Master to display random dialogue lines. Default: true.");
        setting(json, "masterDialogues", masterDialogues, "List of text lines for the Master to choose from. An empty list disables dialogue.");
        setting(json, "masterAnnouncementMessage", masterAnnouncementMessage, "Master spawn message for chat and the on-screen announcement. Placeholders: {player}, {streak}, {x}, {y}, {z}.");

        json.addProperty("_comment_SECTION_9", "=== 9. Announcements and message templates ===");
        setting(json, "enableGlobalAnnouncements", enableGlobalAnnouncements, "Enable on-screen broadcasts for rare Mystery Box items, eligible ranking records and Draft victories. Streak chat messages have their own switch. Default: true.");
        setting(json, "announcementDisplayTicks", announcementDisplayTicks, "On-screen announcement duration in game ticks; minimum 1. At 20 ticks per second, 120 ticks is six seconds. Default: 120.");
        setting(json, "announceGacha", announceGacha, "Broadcast rare Mystery Box wins if enableGlobalAnnouncements is on. Default: true.");
        setting(json, "gachaAnnounceWeightThreshold", gachaAnnounceWeightThreshold, "Announce drops whose configured weight is at or below this number, not a percentage. Minimum 0; 0 matches no valid reward. Default: 10.");
        setting(json, "gachaAnnounceMessage", gachaAnnounceMessage, "Rare Mystery Box win message. Placeholders: {player}, {item}.");
        setting(json, "announceLeaderboard", announceLeaderboard, "Broadcast new streak records for the difficulties listed below if enableGlobalAnnouncements is on. Default: true.");
        setting(json, "leaderboardAnnounceLevels", leaderboardAnnounceLevels, "Challenge difficulty levels, not streak lengths. Use multiples of 10 from 50 to 100 for tracked rankings. An empty list announces none.");
        setting(json, "leaderboardAnnounceMessage", leaderboardAnnounceMessage, "Ranking record message. Placeholders: {player}, {streak}, {level}.");
        setting(json, "announceDraftVictory", announceDraftVictory, "Broadcast Draft victories if enableGlobalAnnouncements is on. Default: true.");
        setting(json, "draftVictoryMessage", draftVictoryMessage, "Draft victory message. Placeholder: {player}.");
        setting(json, "announceStreaks", announceStreaks, "Broadcast streak milestones in server chat, independently of the on-screen announcement switch. Default: true.");
        setting(json, "streakAnnounceInterval", streakAnnounceInterval, "Wins between chat announcements; minimum 1. For example, 5 announces at 5, 10, 15 and so on. Default: 5.");
        setting(json, "epicStreakThreshold", epicStreakThreshold, "At or above this streak, use the epic message on announcement milestones; minimum 1. Default: 15.");
        setting(json, "streakMessage", streakMessage, "Standard streak chat message. Placeholders: {player}, {streak}.");
        setting(json, "streakMessageEpic", streakMessageEpic, "Epic streak chat message. Placeholders: {player}, {streak}.");

        json.addProperty("_comment_SECTION_10", "=== 10. Item catalogs and weighted loot pools ===");
        setting(json, "shopItems", shopItems, "One entry per offer: id = installed item ID (e.g. minecraft:diamond), name = display name, texture = normally the same ID, price = CP (0 or more), quantity = items per purchase (1 or more). Use category pokeballs, medicine, evolution or misc and enable its tab.");
        setting(json, "gachaRewards", gachaRewards, "Mystery Box pool. Each entry needs an installed item id, display name, positive weight and quantities minQty and maxQty (1 or more, inclusive). Weight is relative: weight 2 out of 10 total gives a 20% chance.");
        setting(json, "masterRareRewards", masterRareRewards, "Master boss loot pool. Use the same id, name, weight, minQty and maxQty fields as gachaRewards. A larger weight means a more common drop. Rolls per participant are set by masterNumRareRewards.");

        if (!unrecognized.isEmpty()) {
            json.addProperty("_comment_unrecognized", "Unrecognized top-level keys are retained below, but this version does not use them. Check spelling if a setting has no effect.");
            unrecognized.entrySet().forEach(entry -> json.add(entry.getKey(), entry.getValue()));
        }

        return AtomicFileHelper.writeJson(file, GSON, json, "CobbleChallenge config");
    }

    private static void setting(JsonObject json, String key, Object value, String note) {
        json.addProperty("_comment_" + key, note);
        json.add(key, GSON.toJsonTree(value));
    }

    private static void validate() {
        historyLimit = Math.max(5, Math.min(100, historyLimit));
        communityCoopTarget = Math.max(0, Math.min(100_000, communityCoopTarget));
        priceMaxIVs = Math.max(0, priceMaxIVs); priceResetEVs = Math.max(0, priceResetEVs);
        priceShinyfy = Math.max(0, priceShinyfy); priceMysteryBox = Math.max(0, priceMysteryBox);
        priceDraftReroll = Math.max(0, Math.min(1_000_000, priceDraftReroll));
        pointsBaseReward = Math.max(0, pointsBaseReward); pointsPerTenLevels = Math.max(0, pointsPerTenLevels);
        pointsLevel100Bonus = Math.max(0, pointsLevel100Bonus); streakBonusPercentPerFiveWins = Math.max(0, streakBonusPercentPerFiveWins);
        streakBonusMaxPercent = Math.max(0, streakBonusMaxPercent); streakAnnounceInterval = Math.max(1, streakAnnounceInterval);
        epicStreakThreshold = Math.max(1, epicStreakThreshold); announcementDisplayTicks = Math.max(1, announcementDisplayTicks);
        gachaAnnounceWeightThreshold = Math.max(0, gachaAnnounceWeightThreshold);
        masterSpawnChanceBase = Double.isFinite(masterSpawnChanceBase)
                ? Math.max(0.0, Math.min(100.0, masterSpawnChanceBase)) : 1.0;
        masterSpawnChanceMultiplier = Double.isFinite(masterSpawnChanceMultiplier)
                ? Math.max(0.0, masterSpawnChanceMultiplier) : 0.5;
        masterVictoryHpLossPercentage = Math.max(1, Math.min(100, masterVictoryHpLossPercentage));
        masterPointsPerVictory = Math.max(0, masterPointsPerVictory);
        masterGlobalCooldownMinutes = Math.max(0, masterGlobalCooldownMinutes);
        masterEventDurationMinutes = Math.max(1, masterEventDurationMinutes);
        masterNumRareRewards = Math.max(0, masterNumRareRewards);
        masterPointsDefeatReward = Math.max(0, masterPointsDefeatReward);
        coopInviteExpirySeconds = Math.max(1, coopInviteExpirySeconds); coopInviteRadiusBlocks = Math.max(1, coopInviteRadiusBlocks);
        if (enabledShopTabs == null) enabledShopTabs = new ArrayList<>();
        enabledShopTabs.removeIf(tab -> tab == null || !List.of("pokeballs", "medicine", "evolution", "misc", "services", "gacha").contains(tab));
        if (leaderboardAnnounceLevels == null) leaderboardAnnounceLevels = new ArrayList<>();
        leaderboardAnnounceLevels.removeIf(level -> level == null || level < 10 || level > 100 || level % 10 != 0);
        if (shopItems == null) shopItems = new ArrayList<>();
        shopItems.removeIf(item -> item == null || !isValidIdentifier(item.id) || item.name == null || item.price < 0 || item.quantity <= 0);
        for (ShopItem item : shopItems) { item.price = Math.max(0, item.price); item.quantity = Math.max(1, item.quantity); if (item.category == null) item.category = "misc"; }
        if (gachaRewards == null) gachaRewards = new ArrayList<>();
        gachaRewards.removeIf(reward -> reward == null || !isValidIdentifier(reward.id) || reward.name == null || reward.weight <= 0 || reward.minQty <= 0);
        for (GachaReward reward : gachaRewards) reward.maxQty = Math.max(reward.minQty, reward.maxQty);
        if (masterRareRewards == null) masterRareRewards = new ArrayList<>();
        masterRareRewards.removeIf(reward -> reward == null || !isValidIdentifier(reward.id) || reward.name == null || reward.weight <= 0 || reward.minQty <= 0);
        for (MasterReward reward : masterRareRewards) reward.maxQty = Math.max(reward.minQty, reward.maxQty);
        if (masterDialogues == null) masterDialogues = new ArrayList<>();
        masterDialogues.removeIf(Objects::isNull);
    }

    private static boolean isValidIdentifier(String value) {
        return value != null && class_2960.method_12829(value) != null;
    }
}
