// Stand-in for Cobblemon's ServerPlayerEvent.Logout (host, not rebuilt).
package com.cobblemon.mod.common.platform.events;

import net.minecraft.class_3222;

/** A player leaving the server. */
public record ServerPlayerEvent(class_3222 getPlayer) {}
