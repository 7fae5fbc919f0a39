/*
 * Renders a card held by a showcase block. If the block entity holds a card, the render method
 * saves the pose and turns it to the block's facing. It then draws the card face, the face's
 * overlay layer, three pin icons and the card's name, and restores the pose at the end. The two
 * static helpers turn each square into four vertices that share one texture, light value and
 * overlay.
 */
package com.example.cobblechallenge.client.renderer;

import com.example.cobblechallenge.client.gui.ShowcaseArt;
import com.example.cobblechallenge.showcase.ShowcaseCard;
import com.example.cobblechallenge.showcase.ShowcaseEntity;

import net.minecraft.class_1921;
import net.minecraft.class_2350;
import net.minecraft.class_2741;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_7833;
import net.minecraft.class_827;

/**
 * Draws the showcased card's face, its three pins and its name onto the
 * showcase block, turned to match the block's facing.
 */
public class ShowcaseRenderer implements class_827<ShowcaseEntity> {

    private final class_327 font;

    public ShowcaseRenderer(class_5614.class_5615 ctx) {
        this.font = ctx.method_32143();
    }

    @Override
    public int method_33893() {
        return 32;
    }

    @Override
    public void method_3569(ShowcaseEntity showcase, float tickDelta, class_4587 poseStack,
                            class_4597 buffers, int light, int overlay) {
        ShowcaseCard card = showcase.card();
        // With no card, nothing is drawn; returning before the pose is saved keeps the later
        // restore balanced.
        if (card == null) return;

        poseStack.method_22903();
        poseStack.method_22904(0.5D, 0.0D, 0.5D);
        class_2350 facing = showcase.method_11010().method_11654(class_2741.field_12481);
        // The rotation uses the negated facing angle so the card turns with the block; every
        // offset after this point is in the turned frame.
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(-facing.method_10144()));
        poseStack.method_22904(0.0D, 0.0D, -0.30D);

        // The card face.
        class_2960 face = ShowcaseArt.face(card);
        // The face spans x from -0.208 to 0.208, so it is centred, and samples the texture square
        // from 0.125 to 0.25 in both u and v.
        quad(poseStack, buffers, face, -0.208F, 0.466F, 0.416F, 0.125F, 0.125F, 0.25F, 0.25F, light, overlay);

        // The overlay layer of the face, nudged slightly forward.
        poseStack.method_22904(0.0D, 0.0D, 0.001D);
        // Uses the same texture rows, shifted to u 0.625 to 0.75.
        quad(poseStack, buffers, face, -0.208F, 0.466F, 0.416F, 0.625F, 0.125F, 0.75F, 0.25F, light, overlay);

        // The three pin faces, side by side.
        for (int slot = 0; slot < 3; slot++) {
            class_2960 pin = ShowcaseArt.pin(card.pin(slot));
            // Slots 0, 1 and 2 give x values of -0.3875, -0.1 and 0.1875; with size 0.2 this
            // leaves a 0.0875 gap between pins.
            float pinX = (slot - 1) * 0.2875F - 0.1F;
            quad(poseStack, buffers, pin, pinX, 0.095F, 0.2F, 0.0F, 0.0F, 1.0F, 1.0F, light, overlay);
        }

        // Name, centred and scaled down to fit the width.
        poseStack.method_22904(0.0D, 0.405D, 0.001D);
        // The max(1, ...) stops an empty name from dividing by zero. A 100-wide name gives 0.0059,
        // while a 50-wide name would give 0.0118 and is capped at 0.008.
        float scale = Math.min(0.008F, 0.59F / Math.max(1, font.method_1727(card.name())));
        // The negative y scale flips the text's vertical axis in this frame.
        poseStack.method_22905(scale, -scale, scale);
        // Starting at minus half the text width centres the name on the card's axis.
        font.method_27521(card.name(), -font.method_1727(card.name()) / 2f, 0, 0xFF392C21, false,
                poseStack.method_23760().method_23761(), buffers, class_327.class_6415.field_33993, 0, light);

        poseStack.method_22909();
    }

    private static void quad(class_4587 poseStack, class_4597 buffers, class_2960 texture,
                             float x, float y, float size, float u0, float v0, float u1, float v1,
                             int light, int overlay) {
        class_4588 buffer = buffers.getBuffer(class_1921.method_23578(texture));
        // Corners go bottom-left, bottom-right, top-right, top-left; the bottom corners take v1
        // and the top corners v0 so the image is not drawn upside down.
        vertex(buffer, poseStack, x, y, u0, v1, light, overlay);
        vertex(buffer, poseStack, x + size, y, u1, v1, light, overlay);
        vertex(buffer, poseStack, x + size, y + size, u1, v0, light, overlay);
        vertex(buffer, poseStack, x, y + size, u0, v0, light, overlay);
    }

    private static void vertex(class_4588 buffer, class_4587 poseStack,
                               float x, float y, float u, float v, int light, int overlay) {
        // Each vertex gets colour -1, which leaves the texture untinted, and the same normal along
        // +z of the pose.
        buffer.method_56824(poseStack.method_23760(), x, y, 0.0F)
                .method_39415(-1)
                .method_22913(u, v)
                .method_22922(overlay)
                .method_60803(light)
                .method_60831(poseStack.method_23760(), 0.0F, 0.0F, 1.0F);
    }
}
