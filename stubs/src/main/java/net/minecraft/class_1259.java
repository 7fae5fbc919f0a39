// Stand-in for Minecraft's BossBar (host, not rebuilt).
package net.minecraft;

/** A boss bar: a name and how full it is (0..1); colour and style are not drawn here. */
public abstract class class_1259 {
    private final class_2561 name;
    protected float field_5774 = 1.0f;

    /**
     * Colour and style are ignored here, unlike Minecraft, which keeps them on the bar.
     */
    protected class_1259(class_2561 name, class_1260 color, class_1261 style) {
        this.name = name;
    }

    public class_2561 method_5414() { return name; }

    public float method_5412() { return field_5774; }

    public void method_5408(float percent) { field_5774 = percent; }

    public enum class_1260 {
        field_5782
    }

    public enum class_1261 {
        field_5795
    }
}
