// Stand-in for Minecraft's BlockItem (host, not rebuilt).
package net.minecraft;

/** An item that places a block. */
public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1793 settings) {
        super(settings);
        this.block = block;
    }

    /**
     * Places the block where the context says: its placement state, if it may stand there, then
     * the block's on-placed hook; one item is used unless the player is creative.
     */
    public class_1269 method_7712(class_1750 context) {
        class_1937 world = context.method_8045();
        class_2338 pos = context.method_8037();
        // Only air is replaced here, unlike Minecraft, which also replaces replaceable blocks such
        // as grass.
        if (!world.method_8320(pos).method_26215()) return class_1269.field_5814;
        class_2680 state = block.method_9605(context);
        if (state == null || !state.method_26184(world, pos)) return class_1269.field_5814;
        world.method_8652(pos, state, 11);
        block.method_9567(world, pos, state, context.method_8036(), context.method_8041());
        // Always uses one item, creative or not, unlike Minecraft, which spares a creative
        // player's stack.
        context.method_8041().method_7934(1);
        return class_1269.field_5812;
    }
}
