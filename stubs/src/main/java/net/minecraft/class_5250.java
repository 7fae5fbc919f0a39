// Stand-in for Minecraft's MutableText (host, not rebuilt).
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text that can be styled and appended to. Translation keys resolve against every
 * {@code assets/<namespace>/lang/en_us.json} on the class path, with {@code %s} and {@code %1$s}
 * arguments; an unknown key shows as the key.
 */
public final class class_5250 implements class_2561 {
    /**
     * Also accepts %d, which the game rejects as an unsupported format.
     */
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
    private static volatile Map<String, String> language;
    private final String literal;
    private final String key;
    private final Object[] args;
    private final Set<class_124> formatting = EnumSet.noneOf(class_124.class);
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public class_5250 method_27692(class_124 format) {
        if (format.method_532() != null) formatting.removeIf(f -> f.method_532() != null);
        if (format == class_124.field_1070) formatting.clear(); else formatting.add(format);
        return this;
    }

    public class_5250 method_27695(class_124... formats) {
        for (class_124 f : formats) method_27692(f);
        return this;
    }

    public class_5250 method_27693(String text) { return method_10852(class_2561.method_43470(text)); }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    /** Host side: the formats set on this text itself (colour and styles). */
    public Set<class_124> formatting() { return Set.copyOf(formatting); }

    @Override public class_5250 method_27661() {
        class_5250 copy = new class_5250(literal, key, args);
        copy.formatting.addAll(formatting);
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override public class_5481 method_30937() { return new class_5481(this); }

    @Override public String getString() {
        StringBuilder out = new StringBuilder(literal != null ? literal : translate());
        for (class_2561 s : siblings) out.append(s.getString());
        return out.toString();
    }

    private String translate() {
        String pattern = language().get(key);
        if (pattern == null) return key;
        Matcher m = ARG.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String value;
            if ("%".equals(m.group(2))) value = "%";
            else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // An out-of-range argument gives the key in this stub; the game shows the
                // untranslated pattern instead.
                if (index < 0 || index >= args.length) return key;
                Object arg = args[index];
                value = arg instanceof class_2561 t ? t.getString() : String.valueOf(arg);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static Map<String, String> language() {
        if (language == null) {
            Map<String, String> map = new HashMap<>();
            // Only en_us is read; the game uses the selected language and falls back to en_us.
            new class_3300("assets").method_14488("lang", id -> id.method_12832().equals("lang/en_us.json"))
                    .values().forEach(resource -> {
                        try (Reader reader = resource.method_43039()) {
                            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                            json.entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
                        } catch (IOException | RuntimeException e) {
                            throw new IllegalStateException("Unreadable language file", e);
                        }
                    });
            language = map;
        }
        return language;
    }

    @Override public boolean equals(Object o) {
        return o instanceof class_5250 t && Objects.equals(literal, t.literal) && Objects.equals(key, t.key)
                && java.util.Arrays.equals(args, t.args) && formatting.equals(t.formatting) && siblings.equals(t.siblings);
    }

    @Override public int hashCode() { return Objects.hash(literal, key, formatting, siblings); }

    @Override public String toString() { return getString(); }
}
