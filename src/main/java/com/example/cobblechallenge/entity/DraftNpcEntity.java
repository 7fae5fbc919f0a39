/*
 * A stationary, invulnerable NPC that hands every right-click from a server player, together with
 * itself, to DraftHandler.startDraft.
 */
package com.example.cobblechallenge.entity;

import com.example.cobblechallenge.logic.DraftHandler;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1314;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

/** The Drafter: a click starts (or resumes) the player's draft. */
public class DraftNpcEntity extends class_1314 {
    public DraftNpcEntity(class_1299<DraftNpcEntity> type, class_1937 world) {
        super(type, world);
        method_5971();
        method_5684(true);
    }

    @Override
    protected class_1269 method_5992(class_1657 player, class_1268 hand) {
        if (player instanceof class_3222 serverPlayer) DraftHandler.startDraft(serverPlayer, this);
        // Success is returned on both sides, so the client's copy also treats the click as
        // handled.
        return class_1269.field_5812;
    }
}
