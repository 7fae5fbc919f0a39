// Stand-in for rctapi's Gimmicks (host, not rebuilt).
package com.gitlab.srcmc.rctapi.api.models;

/** Gimmicks a Pokémon may use without a held item: terastallising to a type, dynamax, gigantamax. */
public record Gimmicks(String tera, boolean dynamax, boolean gmax) {}
