// Stand-in for Minecraft's StringNbtReader (host, not rebuilt).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** Reads SNBT text: compounds, lists, int arrays, quoted or bare strings and typed numbers. */
public final class class_2522 {
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern TYPED = Pattern.compile("([-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?)([bslfd]?)", Pattern.CASE_INSENSITIVE);
    private final String text;
    private int pos;

    private class_2522(String text) {
        this.text = text;
    }

    /** Parses one compound; throws IllegalArgumentException on malformed text or trailing data. */
    public static class_2487 method_10718(String snbt) {
        // Errors here are IllegalArgumentException; Minecraft's reader throws Brigadier's checked
        // CommandSyntaxException, so code that catches that type does not apply to this stub.
        class_2522 reader = new class_2522(snbt);
        class_2487 result = reader.compound();
        reader.skip();
        if (reader.pos != snbt.length()) throw reader.error("Unexpected trailing data");
        return result;
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at position " + pos + ": " + text);
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private boolean peek(char c) {
        skip();
        return pos < text.length() && text.charAt(pos) == c;
    }

    private void expect(char c) {
        if (!peek(c)) throw error("Expected '" + c + "'");
        pos++;
    }

    private class_2487 compound() {
        expect('{');
        class_2487 out = new class_2487();
        while (!peek('}')) {
            skip();
            String key = pos < text.length() && (text.charAt(pos) == '"' || text.charAt(pos) == '\'') ? quoted() : bare();
            if (key.isEmpty()) throw error("Expected key");
            expect(':');
            out.method_10566(key, value());
            if (!peek(',')) break;
            pos++;
        }
        expect('}');
        return out;
    }

    private class_2520 value() {
        skip();
        if (peek('{')) return compound();
        if (peek('[')) return list();
        if (pos < text.length() && (text.charAt(pos) == '"' || text.charAt(pos) == '\'')) return class_2519.method_23256(quoted());
        String word = bare();
        if (word.isEmpty()) throw error("Expected value");
        return scalar(word);
    }

    private static class_2520 scalar(String word) {
        if (word.equals("true")) return new class_2514(class_2520.field_33251, (byte) 1);
        if (word.equals("false")) return new class_2514(class_2520.field_33251, (byte) 0);
        try {
            if (INT.matcher(word).matches()) return new class_2514(class_2520.field_33253, Integer.parseInt(word));
            var m = TYPED.matcher(word);
            if (m.matches()) {
                String n = m.group(1);
                // The suffixless branch also reads exponent-only words such as 1e5 as doubles, and
                // TYPED takes leading zeros, so 01b becomes byte 1; Minecraft needs a dot for a
                // suffixless double and rejects leading zeros, so it reads both as strings.
                return switch (Character.toLowerCase(m.group(2).isEmpty() ? 'd' : m.group(2).charAt(0))) {
                    case 'b' -> new class_2514(class_2520.field_33251, Byte.parseByte(n));
                    case 's' -> new class_2514(class_2520.field_33252, Short.parseShort(n));
                    case 'l' -> new class_2514(class_2520.field_33254, Long.parseLong(n));
                    case 'f' -> new class_2514(class_2520.field_33255, Float.parseFloat(n));
                    default -> new class_2514(class_2520.field_33256, Double.parseDouble(n));
                };
            }
        } catch (NumberFormatException ignored) {
            // Out of range for its type: read as a string, as the game does.
        }
        return class_2519.method_23256(word);
    }

    private class_2520 list() {
        expect('[');
        // Only the I; prefix is read; Minecraft also reads B; and L; arrays, which this stub takes
        // as a list holding the string B and then rejects at the semicolon.
        if (text.startsWith("I;", pos)) {
            pos += 2;
            List<Integer> ints = new ArrayList<>();
            while (!peek(']')) {
                if (!(value() instanceof class_2514 n) || n.method_10711() != class_2520.field_33253) throw error("Expected int in int array");
                ints.add(n.method_10701());
                if (!peek(',')) break;
                pos++;
            }
            expect(']');
            return new class_2495(ints.stream().mapToInt(Integer::intValue).toArray());
        }
        class_2499 out = new class_2499();
        while (!peek(']')) {
            try {
                out.add(value());
            } catch (UnsupportedOperationException e) {
                throw error(e.getMessage());
            }
            if (!peek(',')) break;
            pos++;
        }
        expect(']');
        return out;
    }

    private String bare() {
        int start = pos;
        while (pos < text.length() && isBare(text.charAt(pos))) pos++;
        return text.substring(start, pos);
    }

    private static boolean isBare(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private String quoted() {
        char q = text.charAt(pos++);
        StringBuilder out = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == q) return out.toString();
            if (c == '\\') {
                if (pos >= text.length()) break;
                char e = text.charAt(pos++);
                if (e != '\\' && e != q) throw error("Invalid escape '" + e + "'");
                c = e;
            }
            out.append(c);
        }
        throw error("Unclosed quoted string");
    }
}
