// Stand-in for Cobblemon's AbilityTemplate (host, not rebuilt).
package com.cobblemon.mod.common.api.abilities;

/** An ability known to the host data, by its lower-case id. */
public record AbilityTemplate(String getName) {}
