// Stand-in for Minecraft's CustomPayload (host, not rebuilt).
package net.minecraft;

/** A play payload that names its type id. */
public interface class_8710 {
    class_9154<? extends class_8710> method_56479();

    /** A payload type id: equal ids name the same channel. */
    record class_9154<T extends class_8710>(class_2960 comp_2242) {}
}
