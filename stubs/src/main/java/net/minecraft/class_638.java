// Stand-in for Minecraft's ClientWorld (host, not rebuilt).
package net.minecraft;

/** A client's copy of the world: the entities the server tracks for it, by network id. */
public class class_638 extends class_1937 {
    public class_638() { super(true); }
}
