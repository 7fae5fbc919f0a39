/*
 * Builds the battle setup panel for one trainer entity: the player picks a difficulty level, sets
 * four rule switches, then starts a solo battle or sends a co-op invite. ArenaProfile decides
 * whether levels can be chosen or are fixed to a preset, which buttons exist, and where the
 * switches and scenery go. Rival and signature hints arrive from outside through setRivalHint and
 * offerSignature, and each is accepted only for this entity and the level currently selected.
 * Streak and points come from static fields written elsewhere and are only read here for display.
 * Every choice is held in fields, and start or invite packs them into a network payload.
 */
package com.example.cobblechallenge.client.gui;

import com.example.cobblechallenge.client.ClientInteractions;
import com.example.cobblechallenge.client.ClientShopState;
import com.example.cobblechallenge.client.FeatureClientRequests;
import com.example.cobblechallenge.logic.StreakRules;
import com.example.cobblechallenge.network.StartBattlePayload;
import com.example.cobblechallenge.util.CobbleChallengeConfig;

import java.util.function.Consumer;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_7919;

/** Compact battle intake panel. */
public class ChallengeScreen extends LeagueScreen {

    @Override
    ArenaKit.Tab tab() {
        return ArenaKit.Tab.ARENA;
    }

    /**
     * May be null; start, invite and the hint setters all check it, and rendering then falls back
     * to a generic arena title.
     */
    private final class_1297 npcEntity;
    private final ArenaProfile profile;
    private int selectedLevel;
    private String rivalHint = "";
    private String signatureHint = "";
    private boolean maxIVs;
    private boolean allowLegendaries;
    private boolean doubleBattle;
    private boolean levelSync = true;

    /**
     * Written outside this class and only displayed here, so they reflect whatever the last update
     * set.
     */
    public static int currentClientStreak;
    public static int currentClientPoints;

    private int panelX;
    private int panelY;
    private static final class_2960 LEDGE = class_2960.method_60655(
            "cobble_challenge", "textures/gui/arena_ledge.png");
    /**
     * Indexed by profile.scenery(), so that value has to fall within 0 to 4 for the five scenes
     * listed.
     */
    private static final class_2960[] SCENES = Stream.of("forest", "ocean", "cave", "nether", "the_end")
            .map(id -> class_2960.method_60655("cobblemon",
                    "textures/gui/pc/wallpaper/biome/wallpaper_biome_" + id + ".png"))
            .toArray(class_2960[]::new);

    public ChallengeScreen(class_1297 npcEntity, int presetLevel) {
        super(class_2561.method_43470("Cobblemon Challenger"));
        this.npcEntity = npcEntity;
        this.profile = new ArenaProfile(presetLevel);
        this.selectedLevel = presetLevel;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Centres the combined width of the frame and body; the right column of controls starts
        // 261 pixels into the panel.
        panelX = (this.field_22789 - ArenaKit.W - ArenaKit.BODY) / 2;
        panelY = (this.field_22790 - ArenaKit.H) / 2;
        int x = panelX + 261;
        int y = panelY;

        // Appears only on a fixed-level profile after offerSignature has stored a hint and rebuilt
        // the screen.
        if (!profile.selectable() && !signatureHint.isEmpty()) {
            ArenaKit.Button signature = new ArenaKit.Button(x + 21, y + 61,
                    218, 22, class_2561.method_43470("Signature Battle"),
                    btn -> {
                        // The entity id and level travel as strings under the "signature" request
                        // key, and the screen closes at once.
                        FeatureClientRequests.send("signature", this.npcEntity.method_5628() + "",
                                selectedLevel + "");
                        this.method_25419();
                    }, false, null);
            signature.method_47400(class_7919.method_47407(class_2561.method_43470(signatureHint
                    + " Solo, synced, no bag items. Cosmetic seal only.")));
            this.method_37063(signature);
        }

        for (int i = 0; i < profile.choiceCount(); i++) {
            final int level = profile.choice(i);
            // Lays the level buttons out five per row in 52 by 26 pixel cells; choice 7 lands in
            // column 2, row 1, at x + 104, y + 90.
            ArenaKit.Button difficulty = new ArenaKit.Button(x + (i % 5) * 52, y + 64 + (i / 5) * 26,
                    49, 24, ArenaKit.tr("level", level),
                    btn -> {
                        // The hint is cleared and the screen rebuilt before the rival request goes
                        // out, so the old hint disappears and the button states update.
                        selectedLevel = level;
                        rivalHint = "";
                        this.method_41843();
                        ClientInteractions.requestRival(this.npcEntity, level);
                    }, selectedLevel == level, null);
            // The button for the level already chosen is inactive, so it cannot be chosen again.
            difficulty.field_22763 = selectedLevel != level;
            this.method_37063(difficulty);
        }

        // The option index picks the switch's box from the profile, and each setter writes
        // straight back into its field.
        toggle(0, "ivs", maxIVs, value -> maxIVs = value);
        toggle(1, "legends", allowLegendaries, value -> allowLegendaries = value);
        toggle(2, "sync", levelSync, value -> levelSync = value);
        toggle(3, "doubles", doubleBattle, value -> doubleBattle = value);

        ArenaKit.Button start = new ArenaKit.Button(panelX + 110, y + 286, 158, 26,
                ArenaKit.tr("start"), btn -> onStartBattle(), selectedLevel > 0, null);
        // Starting needs a chosen level; co-op also needs the config flag enableCoop.
        start.field_22763 = selectedLevel > 0;
        this.method_37063(start);

        ArenaKit.Button coop = new ArenaKit.Button(panelX + 272, y + 286, 157, 26,
                ArenaKit.tr("invite"), btn -> onCoopInvite(), false, null);
        coop.field_22763 = selectedLevel > 0 && CobbleChallengeConfig.enableCoop;
        this.method_37063(coop);

        this.method_37063(new ArenaKit.Button(panelX + 433, y + 286, 89, 26,
                ArenaKit.tr("close"), btn -> this.method_25419(), false, null));
    }

    private void toggle(int option, String label, boolean initial, Consumer<Boolean> setter) {
        ArenaProfile.Box box = profile.ruleBox(option);
        this.method_37063(new ArenaKit.Switch(panelX + box.x(), panelY + box.y(), box.w(), box.h(),
                ArenaKit.tr(label), option, initial, setter));
    }

    void navigate(ArenaKit.Tab destination) {
        switch (destination) {
            // Choosing the arena tab reopens this same screen instance, which keeps the current
            // choices.
            case ARENA -> this.field_22787.method_1507(this);
            case SHOP -> {
                // With the shop disabled, the tab does nothing rather than opening a fallback.
                if (ClientShopState.enableShop) {
                    this.field_22787.method_1507(new ChallengeShopScreen(this, npcEntity));
                }
            }
            case MISSIONS -> this.field_22787.method_1507(new BountyScreen(this));
            case RANKINGS -> this.field_22787.method_1507(new LeaderboardScreen(this));
            // Tabs without a screen here are passed to the server as a feature request keyed by
            // the tab.
            default -> FeatureClientRequests.send(destination.key(), "", "");
        }
    }

    boolean validTrainer() {
        return npcEntity != null && this.field_22787 != null && this.field_22787.field_1724 != null
                && this.field_22787.field_1687 != null && npcEntity.method_37908() == this.field_22787.field_1687
                && npcEntity.method_5805() && !npcEntity.method_31481()
                && this.field_22787.field_1724.method_5858(npcEntity) <= 64D;
    }

    public void setRivalHint(int entityId, int level, String hint) {
        // A reply for an earlier level is dropped, because the player may have switched level
        // since asking.
        if (npcEntity != null && npcEntity.method_5628() == entityId && selectedLevel == level) {
            // No rebuild is needed: renderContent reads rivalHint on every frame.
            rivalHint = hint;
        }
    }

    public void offerSignature(int entityId, int level, String hint) {
        if (npcEntity != null && npcEntity.method_5628() == entityId && selectedLevel == level && !profile.selectable()) {
            signatureHint = hint;
            // Rebuilds so method_25426 can add the signature button that the new hint enables.
            this.method_41843();
        }
    }

    private void onStartBattle() {
        if (selectedLevel > 0 && npcEntity != null) {
            // Carries all four rule switches together with the level and trainer id; the screen
            // closes after sending.
            ClientPlayNetworking.send(new StartBattlePayload(
                    selectedLevel,
                    npcEntity.method_5628(),
                    maxIVs,
                    allowLegendaries,
                    levelSync,
                    doubleBattle
            ));
            this.method_25419();
        }
    }

    private void onCoopInvite() {
        if (selectedLevel <= 0) {
            if (this.field_22787 != null && this.field_22787.field_1724 != null) {
                this.field_22787.field_1724.method_7353(class_2561.method_43470("§c[Co-op] Please select a difficulty first!"), false);
            }
            return;
        }

        // Like Start Battle, the invite does nothing without a trainer entity to name.
        if (this.field_22787 != null && this.field_22787.field_1724 != null && npcEntity != null) {
            net.minecraft.class_638 world = this.field_22787.field_1687;
            if (world == null) return;

            net.minecraft.class_746 self = this.field_22787.field_1724;
            int radius = CobbleChallengeConfig.coopInviteRadiusBlocks;
            // Compared against squared distances so no square root is needed; a radius of 10 gives
            // 100.
            double radiusSq = (double) radius * radius;

            java.util.List<net.minecraft.class_1657> nearby = new java.util.ArrayList<>();
            for (net.minecraft.class_1657 p : world.method_18456()) {
                // Skips the local player by matching UUID, so only other players count.
                if (p.method_5667().equals(self.method_5667())) continue;
                if (p.method_5858(self) <= radiusSq) {
                    nearby.add(p);
                }
            }

            // Nearest first, so the selection screen lists the closest players at the top.
            nearby.sort((a, b) -> Double.compare(a.method_5858(self), b.method_5858(self)));

            if (nearby.isEmpty()) {
                self.method_7353(class_2561.method_43470("§c[Co-op] No player found within " + radius + " blocks!"), false);
                return;
            }

            // A single candidate gets the invite straight away; two or more open a picker with the
            // same settings.
            if (nearby.size() == 1) {
                net.minecraft.class_1657 target = nearby.get(0);
                // Carries the level, the trainer id, the invited player's id and three of the rule
                // switches; the doubles switch is not part of it.
                com.example.cobblechallenge.network.StartCoopBattlePayload payload = new com.example.cobblechallenge.network.StartCoopBattlePayload(
                        selectedLevel,
                        npcEntity.method_5628(),
                        target.method_5628(),
                        maxIVs,
                        allowLegendaries,
                        levelSync
                );
                ClientPlayNetworking.send(payload);
                self.method_7353(class_2561.method_43470("§6[Co-op] §eSending invite to §a" + target.method_5477().getString() + "§e..."), false);
                this.method_25419();
            } else {
                // This screen is passed as the parent, so the picker can return to it.
                this.field_22787.method_1507(new CoopPlayerSelectScreen(
                        this,
                        nearby,
                        npcEntity.method_5628(),
                        selectedLevel,
                        maxIVs,
                        allowLegendaries,
                        levelSync
                ));
            }
        }
    }

    @Override
    protected void renderContent(class_332 ctx, int mx, int my, float delta) {
        this.method_25420(ctx, mx, my, delta);
        int x = panelX;
        int y = panelY;
        ArenaKit.frame(ctx, this.field_22793, x, y);

        int scene = profile.scenery();
        // The scene and the ledge under it are scaled into the 142-pixel-wide preview box from
        // their own texture sizes.
        ctx.method_25293(SCENES[scene], x + 110, y + 34, 142, 157, 0, 0, 174, 155, 174, 155);
        ctx.method_25293(LEDGE, x + 110, y + 168, 142, 23, 0, 0, 256, 42, 256, 42);
        // Only a living entity can be drawn as a model; otherwise the scene stays empty.
        if (npcEntity instanceof net.minecraft.class_1309 living) {
            net.minecraft.class_490.method_2486(ctx, x + 113, y + 41, x + 249, y + 189, 54, 0, mx, my, living);
        }

        if (selectedLevel > 0) {
            class_2561 badge = ArenaKit.tr("level", selectedLevel);
            // Badge width follows the text: its width plus 15 pixels of padding for the mint dot
            // and margins.
            int bw = this.field_22793.method_27525(badge) + 15;
            ctx.method_25294(x + 114, y + 38, x + 114 + bw, y + 53, ArenaKit.EDGE);
            ctx.method_25294(x + 117, y + 43, x + 120, y + 47, ArenaKit.MINT);
            ctx.method_51439(this.field_22793, badge, x + 124, y + 41, ArenaKit.WHITE, false);
        }

        ctx.method_25294(x + 110, y + 191, x + 252, y + 236, ArenaKit.SHELL);
        class_2561 name = npcEntity == null ? ArenaKit.tr("arena") : npcEntity.method_5477();
        ArenaKit.center(ctx, this.field_22793, name, x + 181, y + 196, 138, ArenaKit.WHITE);
        ArenaKit.center(ctx, this.field_22793, ArenaKit.tr("streak", currentClientStreak),
                x + 181, y + 209, 138, ArenaKit.MINT);
        ArenaKit.center(ctx, this.field_22793, class_2561.method_43470(currentClientPoints + " CP"),
                x + 181, y + 222, 138, ArenaKit.WHITE);
        // Fills one fifth per win and resets every fifth; a streak of 7 shows 2 / 5 = 0.4.
        LeagueTheme.progress(ctx, x + 117, y + 232, 128, (currentClientStreak % 5) / 5D,
                ArenaKit.MINT);

        ctx.method_25294(x + 255, y + 34, x + 523, y + 236, ArenaKit.PAPER);
        ArenaKit.center(ctx, this.field_22793,
                profile.selectable() ? ArenaKit.tr("difficulty")
                        : ArenaKit.tr("fixed", profile.preset()),
                x + 389, y + 47, 255, ArenaKit.INK);
        // A fixed profile with no signature offer draws a divider with a ball icon where the
        // signature button would be.
        if (!profile.selectable() && signatureHint.isEmpty()) {
            ctx.method_25294(x + 267, y + 72, x + 376, y + 73, 0xFF91AD99);
            ctx.method_25294(x + 401, y + 72, x + 511, y + 73, 0xFF91AD99);
            ctx.method_25293(ArenaKit.BALL, x + 381, y + 64, 16, 16, 0, 0, 16, 16, 16, 16);
        } else if (profile.selectable()) {
            ArenaKit.center(ctx, this.field_22793, ArenaKit.tr("rules"), x + 389,
                    y + 130, 250, ArenaKit.MUTED);
        }
        if (!rivalHint.isBlank()) {
            ArenaKit.center(ctx, this.field_22793, class_2561.method_43470(rivalHint),
                    x + 389, y + 222, 256, ArenaKit.INK);
        }

        ctx.method_25294(x + 110, y + 239, x + 523, y + 282, ArenaKit.SHELL);
        class_2561 reward = selectedLevel > 0
                ? class_2561.method_43469("cobble_challenge.ui.base_reward",
                ClientShopState.baseReward(selectedLevel))
                : class_2561.method_43471("cobble_challenge.ui.choose_level");
        // Streak eligibility needs streaks enabled and StreakRules to accept the current level and
        // switch settings; the doubles switch is not passed.
        boolean eligible = ClientShopState.enableStreaks && StreakRules.eligible(
                selectedLevel, levelSync, maxIVs, allowLegendaries);
        ctx.method_51439(this.field_22793, reward, x + 117, y + 246, ArenaKit.WHITE, false);
        class_2561 rule = class_2561.method_43471(eligible ? "cobble_challenge.ui.streak_eligible"
                : "cobble_challenge.ui.streak_rules");
        ctx.method_51439(this.field_22793, rule, x + 117, y + 262,
                eligible ? ArenaKit.MINT : 0xFFD5DED7, false);
        // Called last, so anything the base screen draws lands on top of this panel.
        super.renderContent(ctx, mx, my, delta);
    }
}
