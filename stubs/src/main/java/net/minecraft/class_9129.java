// Stand-in for Minecraft's RegistryByteBuf (host, not rebuilt).
package net.minecraft;

import io.netty.buffer.ByteBuf;

/** The packet buffer play payload codecs write to. */
public class class_9129 extends class_2540 {
    /**
     * Holds no registry manager, unlike Minecraft, whose constructor also takes one.
     */
    public class_9129(ByteBuf parent) {
        super(parent);
    }
}
