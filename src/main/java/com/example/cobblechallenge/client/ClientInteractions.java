/*
 * Client helpers that open the challenge screen for an NPC and send the server a "rival" action
 * carrying the entity id and level.
 */
package com.example.cobblechallenge.client;

import com.example.cobblechallenge.client.gui.ChallengeScreen;
import com.example.cobblechallenge.network.FeatureActionPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_310;

public class ClientInteractions {
    
    public static void openChallengeScreen(class_1297 npcEntity, int level) {
        // Both steps are queued on the client thread, with the screen opening before the request
        // is sent.
        class_310.method_1551().execute(() -> {
            class_310.method_1551().method_1507(new ChallengeScreen(npcEntity, level));
            requestRival(npcEntity, level);
        });
    }

    public static void requestRival(class_1297 entity, int level) {
        // Nothing is sent for a null entity or when the server cannot receive this payload type.
        if (entity != null && ClientPlayNetworking.canSend(FeatureActionPayload.ID)) {
            ClientPlayNetworking.send(new FeatureActionPayload("rival", String.valueOf(entity.method_5628()), String.valueOf(level)));
        }
    }
}
