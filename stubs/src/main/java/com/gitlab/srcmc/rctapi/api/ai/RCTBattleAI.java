// Stand-in for rctapi's RCTBattleAI (host, not rebuilt).
package com.gitlab.srcmc.rctapi.api.ai;

/** The NPC battle AI; battles are not simulated here, so it makes no choices. */
public class RCTBattleAI {}
