// Stand-in for Minecraft's PositionedSoundInstance (host, not rebuilt).
package net.minecraft;

/** A sound at a volume and pitch. */
public class class_1109 implements class_1113 {
    private final class_2960 id;
    private final float volume;
    private final float pitch;

    private class_1109(class_2960 id, float volume, float pitch) {
        this.id = id;
        this.volume = volume;
        this.pitch = pitch;
    }

    /** A user-interface sound: full volume (0.25), not positioned. */
    public static class_1109 method_4758(class_3414 sound, float pitch) {
        return new class_1109(sound.method_14833(), 0.25f, pitch);
    }

    /** A music track: full volume, normal pitch. */
    public static class_1109 method_4759(class_3414 sound) {
        return new class_1109(sound.method_14833(), 1.0f, 1.0f);
    }

    @Override public class_2960 method_4775() { return id; }

    @Override public String toString() { return id + " (volume " + volume + ", pitch " + pitch + ")"; }
}
