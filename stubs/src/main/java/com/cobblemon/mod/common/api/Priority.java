// Stand-in for Cobblemon's Priority (host, not rebuilt).
package com.cobblemon.mod.common.api;

/** Event subscription priorities; handlers run from HIGHEST to LOWEST. */
public enum Priority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
