// Stand-in for Minecraft's Tooltip (host, not rebuilt).
package net.minecraft;

import java.util.List;

/** A widget's tooltip text, wrapped to 170 px when shown. */
public final class class_7919 {
    private final class_2561 content;

    private class_7919(class_2561 content) { this.content = content; }

    public static class_7919 method_47407(class_2561 content) { return new class_7919(content); }

    List<class_5481> method_47405(class_310 client) { return client.field_1772.method_1728(content, 170); }
}
