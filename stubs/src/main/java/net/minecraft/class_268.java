// Stand-in for Minecraft's Team (host, not rebuilt).
package net.minecraft;

/** A scoreboard team: its name, the prefix shown before member names and its colour. */
public class class_268 {
    private final String name;
    private class_2561 prefix = class_2561.method_43473();
    private class_124 color = class_124.field_1070;

    class_268(String name) {
        this.name = name;
    }

    public String method_1197() { return name; }

    /**
     * Minecraft's setters also notify the scoreboard; these do not.
     */
    public void method_1138(class_2561 prefix) { this.prefix = prefix == null ? class_2561.method_43473() : prefix; }

    public class_2561 method_1144() { return prefix; }

    public void method_1141(class_124 color) { this.color = color; }

}
