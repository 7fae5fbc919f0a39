// Stand-in for Cobblemon's NPCClass (host, not rebuilt).
package com.cobblemon.mod.common.api.npc;

import net.minecraft.class_2960;

import java.util.List;

/** An NPC class, known by the id of its data file, with the names its NPCs may get. */
public record NPCClass(class_2960 getResourceIdentifier, List<String> names) {}
