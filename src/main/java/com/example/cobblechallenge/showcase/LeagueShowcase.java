/*
 * Defines and registers a wall-mounted block together with its block entity type, its item and a
 * creative tab entry. A horizontal facing property decides the hit box, which is a 4-pixel slab
 * against the supporting wall. Placement is refused on floors and ceilings, and the block turns
 * into the empty state once the block behind it can no longer support it. Placing it publishes a
 * card for the placer. Using it sends the card to any viewer, and the owner can also refresh the
 * card or cycle one pinned slot.
 */
package com.example.cobblechallenge.showcase;

import com.example.cobblechallenge.network.JournalPayload;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

/** A wall-mounted block that shows its owner's showcase card. */
public final class LeagueShowcase extends class_2248 implements class_2343 {
    public static final class_2960 ID = class_2960.method_60655("cobble_challenge", "league_showcase");
    public static final LeagueShowcase BLOCK = new LeagueShowcase();
    /**
     * The entity type is built around BLOCK, so BLOCK has to be initialized first in declaration
     * order.
     */
    public static final class_2591<ShowcaseEntity> ENTITY = FabricBlockEntityTypeBuilder
            .create(ShowcaseEntity::new, BLOCK).build();

    private LeagueShowcase() {
        super(class_4970.class_2251.method_9630(class_2246.field_9975).method_22488().method_9632(1.2f));
        method_9590(method_9564().method_11657(class_2741.field_12481, class_2350.field_11043));
    }

    public static void register() {
        // The block, its item and its entity type are all registered under the same id.
        class_2378.method_10230(class_7923.field_41175, ID, BLOCK);
        var item = class_2378.method_10230(class_7923.field_41178, ID,
                new class_1747(BLOCK, new class_1792.class_1793()));
        class_2378.method_10230(class_7923.field_41181, ID, ENTITY);
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40197).register(entries -> entries.method_45421(item));
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new ShowcaseEntity(pos, state);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(class_2741.field_12481);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        var facing = context.method_8038();
        // The clicked face becomes the facing, so the front points away from the wall. A vertical
        // face yields null, which refuses the placement.
        return (facing.method_10166().method_10179()) ? method_9564().method_11657(class_2741.field_12481, facing) : null;
    }

    @Override
    protected boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
        // The support block lies behind the showcase, opposite its facing, and is checked on the
        // side that faces the showcase.
        var support = pos.method_10093(state.method_11654(class_2741.field_12481).method_10153());
        return world.method_8320(support).method_26206(world, support, state.method_11654(class_2741.field_12481));
    }

    @Override
    protected class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighborState, class_1936 world, class_2338 pos, class_2338 neighborPos) {
        var facing = state.method_11654(class_2741.field_12481);
        // Support is checked again only when the neighbour behind changes; changes on other sides
        // fall through to the default handling.
        return direction == facing.method_10153() && !method_9558(state, world, pos)
                ? class_2246.field_10124.method_9564()
                : super.method_9559(state, direction, neighborState, world, pos, neighborPos);
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state.method_11657(class_2741.field_12481, rotation.method_10503(state.method_11654(class_2741.field_12481)));
    }

    @Override
    protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
        // The mirror is turned into the matching rotation of the current facing, then applied
        // through the rotation handling.
        return method_9598(state, mirror.method_10345(state.method_11654(class_2741.field_12481)));
    }

    /**
     * Each box hugs the side opposite its facing. For example, a north-facing showcase rests
     * against a wall to its south, at z 12 to 16.
     */
    private static final class_265 NORTH = method_9541(0, 0, 12, 16, 16, 16);
    private static final class_265 SOUTH = method_9541(0, 0, 0, 16, 16, 4);
    private static final class_265 EAST = method_9541(0, 0, 0, 4, 16, 16);
    private static final class_265 WEST = method_9541(12, 0, 0, 16, 16, 16);

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return switch (state.method_11654(class_2741.field_12481)) {
            case field_11035 -> SOUTH;
            case field_11034 -> EAST;
            case field_11039 -> WEST;
            default -> NORTH;
        };
    }

    @Override
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, class_1309 placer, class_1799 stack) {
        super.method_9567(world, pos, state, placer, stack);
        // Only server-side players get a card; -1 publishes without cycling any slot.
        if (placer instanceof class_3222 owner && world.method_8321(pos) instanceof ShowcaseEntity exhibit) {
            exhibit.publish(owner, -1);
        }
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        if (player instanceof class_3222 viewer && world.method_8321(pos) instanceof ShowcaseEntity exhibit) {
            var card = exhibit.card();
            // With no card yet there is nothing to show, so the interaction passes.
            if (card == null) {
                return class_1269.field_5811;
            }
            // Non-owners only view the card and never change it.
            if (!card.owner().equals(viewer.method_5667())) {
                JournalPayload.send(viewer, "showcase", exhibit.card());
                return class_1269.field_5812;
            }
            int slot = -1;
            // This is the hit height within the block, from 0 to 1. Values below 0.32 are the
            // lower strip.
            double localY = hit.method_17784().field_1351 - pos.method_10264();
            // Owner sneaking with an empty hand on the lower strip of the front face picks one of three slots
            if (viewer.method_5715() && viewer.method_6047().method_7960()
                    && localY < 0.32 && hit.method_17780() == state.method_11654(class_2741.field_12481)) {
                // across is the hit position along the face, from -0.5 to 0.5, on the axis
                // counter-clockwise from the facing. For a north face that axis is west: x = 0.9
                // gives across = -0.4 and slot (0.1 × 3) = 0, while x = 0.1 gives 2.7, so slot 2.
                // The clamp maps the edge value 3 back to 2.
                var side = hit.method_17780().method_10160();
                double across = (hit.method_17784().field_1352 - pos.method_10263() - 0.5) * side.method_10148()
                        + (hit.method_17784().field_1350 - pos.method_10260() - 0.5) * side.method_10165();
                slot = Math.clamp((int) ((across + 0.5) * 3), 0, 2);
            }
            // publish runs before send so the viewer receives the updated card; slot -1 refreshes
            // the scores without cycling.
            exhibit.publish(viewer, slot);
            JournalPayload.send(viewer, "showcase", exhibit.card());
        }
        return class_1269.field_5812;
    }
}
