// Stand-in for Cobblemon's CobblemonConfig (host, not rebuilt).
package com.cobblemon.mod.common.config;

/** The server settings the callers read. */
public final class CobblemonConfig {
    /**
     * Fixed, not configurable.
     */
    public int getMaxPokemonLevel() { return 100; }
}
