// Stand-in for rctapi's TrainerBag (host, not rebuilt).
package com.gitlab.srcmc.rctapi.api.trainer;

/** The items an NPC trainer may use in a battle; empty here. */
public class TrainerBag {}
