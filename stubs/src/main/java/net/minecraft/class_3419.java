// Stand-in for Minecraft's SoundCategory (host, not rebuilt).
package net.minecraft;

/** A sound's volume category. */
public enum class_3419 {
    /**
     * Only three of the game's categories exist here.
     */
    field_15250("master"), field_15253("music"), field_15248("players");

    private final String name;

    class_3419(String name) {
        this.name = name;
    }

    @Override public String toString() { return name; }
}
