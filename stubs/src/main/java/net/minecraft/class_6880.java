// Stand-in for Minecraft's RegistryEntry (host, not rebuilt).
package net.minecraft;

/** A reference to a registered value. */
public interface class_6880<T> {
    T comp_349();

    static <T> class_6880<T> method_40223(T value) { return () -> value; }
}
