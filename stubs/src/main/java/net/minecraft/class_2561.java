// Stand-in for Minecraft's Text (host, not rebuilt).
package net.minecraft;

/** Chat and screen text: literal or translated content, formatting and appended siblings. */
public interface class_2561 {
    /** The plain string: content then siblings, translations resolved, no styling. */
    String getString();

    class_5250 method_27661();

    class_5481 method_30937();

    static class_5250 method_43470(String text) { return new class_5250(text, null, new Object[0]); }

    static class_5250 method_43471(String key) { return new class_5250(null, key, new Object[0]); }

    static class_5250 method_43469(String key, Object... args) { return new class_5250(null, key, args.clone()); }

    static class_5250 method_43473() { return method_43470(""); }

    /**
     * Minecraft's Text.of gives empty text for null; this stub passes null on.
     */
    static class_2561 method_30163(String text) { return method_43470(text); }
}
