// Stand-in for Cobblemon's ClientBattle (host, not rebuilt).
package com.cobblemon.mod.common.client.battle;

import java.util.UUID;

/** The battle the client's player is in, as the client sees it. */
public record ClientBattle(UUID battleId) {}
