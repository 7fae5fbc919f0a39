// Stand-in for Minecraft's TrackedDataHandler (host, not rebuilt).
package net.minecraft;

/** The kind of value a tracked data entry holds. */
public interface class_2941<T> {
    /** A copy of the value for another tracker; values are immutable unless a handler says otherwise. */
    default T method_12714(T value) { return value; }
}
