/*
 * Draw context that renders into a scaled, horizontally shifted viewport. It copies the source
 * context's transforms, then scales by the viewport's factor and shifts right by origin. Width and
 * height queries report the viewport's size. Scissor and hit tests are mapped through the same
 * origin and the viewport's clip functions.
 */
package com.example.cobblechallenge.client.gui;

import net.minecraft.class_310;
import net.minecraft.class_332;

final class LeagueDrawContext
extends class_332 {
    private final LeagueViewport viewport;
    final int origin;

    LeagueDrawContext(class_310 client, class_332 source, LeagueViewport viewport, int origin) {
        // Built over the same buffers as the source context, so drawing through it lands in the
        // same frame.
        super(client, source.method_51450());
        this.viewport = viewport;
        this.origin = origin;
        this.method_51448().method_23760().method_23761().set(source.method_51448().method_23760().method_23761());
        this.method_51448().method_23760().method_23762().set(source.method_51448().method_23760().method_23762());
        // Scaling is applied before the translation, so origin is in unscaled layout units, the
        // same units callers pass to the clip methods below.
        this.method_51448().method_22905(viewport.scale(), viewport.scale(), 1.0f);
        this.method_51448().method_46416(origin, 0.0f, 0.0f);
    }

    @Override
    public int method_51421() {
        return this.viewport.width();
    }

    public int method_51443() {
        return this.viewport.height();
    }

    @Override
    public void method_44379(int left, int top, int right, int bottom) {
        // Adds origin only to the horizontal edges, matching the x-only translation. clipStart is
        // used for the near edges and clipEnd for the far edges.
        super.method_44379(this.viewport.clipStart(left + this.origin), this.viewport.clipStart(top), this.viewport.clipEnd(right + this.origin), this.viewport.clipEnd(bottom));
    }

    @Override
    public boolean method_58135(int x, int y) {
        // Maps the point the same way as the scissor above, so hit tests and clipping agree.
        return super.method_58135(this.viewport.clipStart(x + this.origin), this.viewport.clipStart(y));
    }
}
