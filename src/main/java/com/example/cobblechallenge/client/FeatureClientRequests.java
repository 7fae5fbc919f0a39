package com.example.cobblechallenge.client;

import com.example.cobblechallenge.client.gui.FeatureScreen;
import com.example.cobblechallenge.client.gui.LeagueScreen;
import com.example.cobblechallenge.client.gui.WeeklyBriefingScreen;
import com.example.cobblechallenge.network.FeatureActionPayload;
import com.example.cobblechallenge.network.FeatureViewPayload;
import com.example.cobblechallenge.network.TabTicket;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

public final class FeatureClientRequests {
    /**
     * A single instance means at most one tagged read is pending at a time for this client.
     */
    private static final MenuReads reads = new MenuReads();

    /**
     * Strips this client's read token from a reply. Stale and duplicate replies return
     * null, so they cannot reach the current screen.
     */
    public static String unpack(String body) {
        // Must run on the game thread: MenuReads has no locking and reads field_1755 at call time.
        return reads.unpack(body, class_310.method_1551().field_1755);
    }
    private FeatureClientRequests() {}

    /**
     * Sends a feature action to the server, showing a loading view first for actions
     * that reply with one.
     */
    public static void send(String action, String key, String value) {
        var client = class_310.method_1551();

        // If either check fails, the error view in the else branch replaces the tab.
        if (client.method_1562() != null
            && ClientPlayNetworking.canSend(FeatureActionPayload.ID)) {

            if (action.startsWith("weekly")) {
                // Open the briefing in its loading state over the current screen.
                client.method_1507(new WeeklyBriefingScreen(
                    new FeatureViewPayload("weekly", "", "", ""), true, client.field_1755));
            } else if (action.startsWith("fronts") || action.equals("history")
                    || action.equals("passport") || action.equals("recap")) {
                // Loading view, replaced by the server's reply.
                client.method_1507(new FeatureScreen(new FeatureViewPayload(
                    action.startsWith("fronts") ? "fronts" : action,
                    "Waiting for the server...", "", ""), true));
            }

            // Tag only reads that have a reply waiting on them.
            if (value.isEmpty() && TabTicket.read(action)) {
                // This runs after the loading view above is opened, so for those actions the
                // loading view owns the read and closing it drops the reply. Otherwise the asking
                // screen owns it. A value supplied by the caller is never replaced.
                value = reads.begin(client.field_1755);
            }

            // Lock navigation on the asking screen until the reply arrives.
            if ((action.equals("weekly_start") || action.equals("fronts_play") || action.equals("fronts_leave") || action.equals("fronts_cycle"))
                    && client.field_1755 instanceof LeagueScreen ls) {
                ls.lockNavigationUntilReply();
            }

            ClientPlayNetworking.send(new FeatureActionPayload(action, key, value));
        } else {
            // A server without the mod, or an older one, would otherwise turn the tab
            // into a silent dead click.
            client.method_1507(new FeatureScreen(new FeatureViewPayload(
                "error",
                "The server does not support this menu.\n"
                    + "Install the same Cobblemon Challenger version on the client and server, then reconnect.",
                "", "")));
        }
    }
}
