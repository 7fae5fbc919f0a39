/*
 * Lists up to eight candidate players as buttons. Pressing one sends StartCoopBattlePayload with
 * the settings the arena screen passed in plus that player's entity id, posts a chat note to the
 * local player, and closes. The constructor only stores its arguments; method_25426 sizes the
 * panel from the candidate count, growing it 24 px per listed player. Back routes through
 * method_25419, which always reopens parent.
 */
package com.example.cobblechallenge.client.gui;

import com.example.cobblechallenge.network.StartCoopBattlePayload;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_332;

/**
 * Picks the co-op partner when several players are in range; a pick sends the invitation and
 * closes, Back or Escape returns to the arena screen.
 */
public class CoopPlayerSelectScreen extends LeagueScreen {
    private static final int W = 260;
    /** The list comes nearest first; only the nearest rows that fit the page get a button. */
    private static final int MAX_ROWS = 8;
    /**
     * The arena screen reopened by Back and by any call to this class's method_25419.
     */
    private final ChallengeScreen parent;
    private final List<class_1657> candidates;
    /**
     * Forwarded unchanged in the payload; of these, only level is also shown, in the header.
     */
    private final int npcEntityId;
    private final int level;
    private final boolean maxIVs;
    private final boolean allowLegendaries;
    private final boolean levelSync;
    private int px;
    private int py;
    /**
     * Panel height, set in method_25426 from the number of listed rows.
     */
    private int h;

    public CoopPlayerSelectScreen(ChallengeScreen parent, List<class_1657> candidates, int npcEntityId, int level,
                                  boolean maxIVs, boolean allowLegendaries, boolean levelSync) {
        super(class_2561.method_43470("Choose a Co-op Partner"));
        this.parent = parent;
        this.candidates = candidates;
        this.npcEntityId = npcEntityId;
        this.level = level;
        this.maxIVs = maxIVs;
        this.allowLegendaries = allowLegendaries;
        this.levelSync = levelSync;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Example: 3 candidates give h = 90 + 72 = 162. Twelve candidates list only the first 8,
        // giving h = 282.
        int rows = Math.min(MAX_ROWS, candidates.size());
        h = 90 + rows * 24;
        px = (field_22789 - W) / 2;
        py = (field_22790 - h) / 2;
        for (int i = 0; i < rows; i++) {
            class_1657 player = candidates.get(i);
            // Each button captures its own player. The list is read only at init, so the rows stay
            // as built until the screen is rebuilt.
            method_37063(NeonButtonWidget.create(player.method_5477(), button -> invite(player))
                    .dimensions(px + 20, py + 56 + i * 24, W - 40, 20).build());
        }
        method_37063(NeonButtonWidget.create(class_2561.method_43470("Back"), button -> method_25419())
                .dimensions(px + W / 2 - 50, py + h - 30, 100, 20).build());
    }

    private void invite(class_1657 player) {
        // The partner is identified by its entity id, alongside the NPC's entity id and the
        // settings given to the constructor.
        ClientPlayNetworking.send(new StartCoopBattlePayload(level, npcEntityId, player.method_5628(), maxIVs,
                allowLegendaries, levelSync));
        // The chat note is skipped when field_22787.field_1724 is null, but the payload has
        // already been sent either way.
        if (field_22787.field_1724 != null) {
            field_22787.field_1724.method_7353(class_2561.method_43470(
                    "§6[Co-op] §eSending invite to §a" + player.method_5477().getString() + "§e..."), false);
        }
        // Calls the inherited close, not the override below, so this path does not itself reopen
        // parent.
        super.method_25419();
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }

    @Override
    protected void renderContent(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        LeagueTheme.panel(context, px, py, W, h, LeagueTheme.CYAN);
        LeagueTheme.header(context, field_22793, px, py, W, "CO-OP",
                "Invite a partner / " + ArenaKit.tr("level", level).getString(), LeagueTheme.CYAN);
        super.renderContent(context, mouseX, mouseY, delta);
    }
}
