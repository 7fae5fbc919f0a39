// Stand-in for brigadier's LiteralMessage (host, not rebuilt).
package com.mojang.brigadier;

/** A plain-text message. */
public record LiteralMessage(String getString) implements Message {}
