// Stand-in for Mojang authlib's Property (host, not rebuilt).
package com.mojang.authlib.properties;

/** A named profile property with an optional signature. */
public record Property(String name, String value, String signature) {
    public boolean hasSignature() { return signature != null; }
}
