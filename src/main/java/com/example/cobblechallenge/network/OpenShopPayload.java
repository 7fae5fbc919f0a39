/*
 * Carries no data: encode writes nothing and decode returns a new empty record, so the packet's id
 * alone asks for the shop screen.
 */
package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Opens the shop screen without an NPC. */
public record OpenShopPayload() implements class_8710 {
    public static final class_8710.class_9154<OpenShopPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "open_shop"));
    public static final class_9139<class_9129, OpenShopPayload> CODEC = new class_9139<class_9129, OpenShopPayload>() {
        @Override
        public OpenShopPayload decode(class_9129 buf) {
            // Nothing is read; a new record is returned each time.
            return new OpenShopPayload();
        }
        @Override
        public void encode(class_9129 buf, OpenShopPayload payload) {
        }
    };

    /**
     * Every instance reports the shared ID.
     */
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
