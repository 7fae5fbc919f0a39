/*
 * Shows a centred panel naming the inviting host and the battle level, with Accept and Decline
 * buttons. Either button sends one CoopResponsePayload carrying the answer and then closes the
 * screen through method_25419. The constructor only stores the host name and level; positions are
 * worked out in method_25426 from the window size.
 */
package com.example.cobblechallenge.client.gui;

import com.example.cobblechallenge.network.CoopResponsePayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_332;

/** A co-op invitation from another player; Accept or Decline answers the server and closes. */
public class CoopInviteScreen extends LeagueScreen {
    private static final int W = 260;
    private static final int H = 124;
    private final String hostName;
    private final int level;
    /**
     * Top-left corner of the panel, recomputed on every init.
     */
    private int px;
    private int py;

    public CoopInviteScreen(String hostName, int level) {
        super(class_2561.method_43470("Co-op Invitation"));
        this.hostName = hostName;
        this.level = level;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        px = (field_22789 - W) / 2;
        py = (field_22790 - H) / 2;
        // Accept sits 16 px in from the left edge and Decline 16 px in from the right, both 34 px
        // above the bottom.
        method_37063(NeonButtonWidget.create(class_2561.method_43470("Accept"), button -> respond(true))
                .primary().dimensions(px + 16, py + H - 34, 108, 20).build());
        method_37063(NeonButtonWidget.create(class_2561.method_43470("Decline"), button -> respond(false))
                .dimensions(px + W - 124, py + H - 34, 108, 20).build());
    }

    private void respond(boolean accepted) {
        // The answer goes out before the screen closes, and this is the only place here that sends
        // a response.
        ClientPlayNetworking.send(new CoopResponsePayload(accepted));
        method_25419();
    }

    @Override
    protected void renderContent(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        LeagueTheme.panel(context, px, py, W, H, LeagueTheme.CYAN);
        LeagueTheme.header(context, field_22793, px, py, W, "CO-OP", "Battle invitation", LeagueTheme.CYAN);
        // Both lines are centred on the panel and limited to its width less 16 px on each side.
        ArenaKit.center(context, field_22793, class_2561.method_43470(hostName + " invites you to a co-op battle"),
                px + W / 2, py + 56, W - 32, LeagueTheme.TEXT);
        ArenaKit.center(context, field_22793, ArenaKit.tr("level", level), px + W / 2, py + 70, W - 32,
                LeagueTheme.GOLD);
        super.renderContent(context, mouseX, mouseY, delta);
    }
}
