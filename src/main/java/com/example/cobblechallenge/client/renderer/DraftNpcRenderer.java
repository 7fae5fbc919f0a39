/*
 * Draws the Drafter with the same model setup as the challenger renderer but its own fixed
 * draft_npc texture in the cobble_challenge namespace.
 */
package com.example.cobblechallenge.client.renderer;

import com.example.cobblechallenge.entity.DraftNpcEntity;

import net.minecraft.class_2960;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_591;
import net.minecraft.class_909;

public class DraftNpcRenderer extends class_909<DraftNpcEntity, class_591<DraftNpcEntity>> {
    private static final class_2960 TEXTURE =
            class_2960.method_60655("cobble_challenge", "textures/entity/draft_npc.png");

    public DraftNpcRenderer(class_5617.class_5618 context) {
        super(context, new class_591<>(context.method_32167(class_5602.field_27577), false), 0.5f);
    }

    @Override
    public class_2960 method_3931(DraftNpcEntity entity) {
        // One shared texture for every Drafter; the entity passed in is not read.
        return TEXTURE;
    }
}
