// Stand-in for Minecraft's SoundInstance (host, not rebuilt).
package net.minecraft;

/** A sound to play: which sound event. */
public interface class_1113 {
    class_2960 method_4775();
}
