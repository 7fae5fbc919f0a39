// Stand-in for rctapi's Text (host, not rebuilt).
package com.gitlab.srcmc.rctapi.api.util;

/** A trainer's display text. */
public record Text(String getString) {
    public static Text literal(String text) { return new Text(text); }
}
