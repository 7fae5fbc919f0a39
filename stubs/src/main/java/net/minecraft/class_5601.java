// Stand-in for Minecraft's EntityModelLayer (host, not rebuilt).
package net.minecraft;

/** Names one layer of an entity model. */
public record class_5601(class_2960 id, String name) {}
