/*
 * Holds at most one pending battle recap on the client and opens it on a later tick once
 * RecapRules allows. Calling offer replaces any earlier recap, and tick must run every client tick
 * to age and deliver it.
 */
package com.example.cobblechallenge.client;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.example.cobblechallenge.client.gui.BattleRecapScreen;
import com.example.cobblechallenge.client.gui.RecapRules;
import com.example.cobblechallenge.network.FeatureViewPayload;

import net.minecraft.class_310;

public final class BattleRecapQueue {
    private static FeatureViewPayload pending;
    private static int age;

    public static void offer(FeatureViewPayload view) {
        // Only the body is kept; the payload is rebuilt with "recap" as its first field and blank
        // third and fourth fields.
        pending = new FeatureViewPayload("recap", view.body(), "", "");
        age = 0;
    }

    public static void clear() {
        pending = null;
        age = 0;
    }

    public static void tick(class_310 client) {
        if (pending == null) return;
        // Drop the recap when the player or world is gone, or after 200 ticks.
        if (client.field_1724 == null || client.field_1687 == null || ++age > 200) {
            clear();
            return;
        }
        if (!RecapRules.mayOpen(age, client.field_1755 != null, CobblemonClient.INSTANCE.getBattle() != null, client.field_1724.method_5805())) return;
        // Cleared before the screen opens so the same recap cannot be shown again.
        FeatureViewPayload next = pending;
        clear();
        client.method_1507(BattleRecapScreen.create(next.body()));
    }
}
