// Stand-in for Fabric API's PacketSender (host, not rebuilt).
package net.fabricmc.fabric.api.networking.v1;

/** The sender handed to connection listeners; the callers send through ServerPlayNetworking. */
public interface PacketSender {}
