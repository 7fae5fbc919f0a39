/*
 * Works in two steps: validate turns a key and a text value into a Change with a preview line, and
 * apply commits that Change to CobbleChallengeConfig's static fields and saves the file. Plain
 * settings are found by reflection; keys starting with shop: instead edit the shopItems list
 * through a JSON object. Every check throws IllegalArgumentException with a readable message, and
 * a failed save puts the old value or list back.
 */
package com.example.cobblechallenge.logic;

import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.example.cobblechallenge.util.CobbleChallengeConfig.ShopItem;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * The operator editor behind the admin view: checks one setting or shop item typed as text,
 * describes it in one line, and applies it to CobbleChallengeConfig and its file.
 */
public final class AdminEditor {
    /**
     * A checked edit. A setting carries its field and typed value; a shop item carries the new
     * item and the id it replaces (null when it is added).
     */
    public record Change(String key, String preview, Field setting, Object value, String replaces, ShopItem item) {}

    /**
     * The only categories a shop item may use; help lists them in this order.
     */
    private static final List<String> CATEGORIES = List.of("pokeballs", "medicine", "evolution", "misc");
    private static final Set<String> SHOP_FIELDS = Set.of("id", "name", "price", "quantity", "category");
    private static final Set<Class<?>> TYPES = Set.of(boolean.class, int.class, double.class, String.class);
    // Plain public settings; the lists have their own editors or none, and the reset marker is
    // managed by the server.
    private static final List<Field> SETTINGS = Arrays.stream(CobbleChallengeConfig.class.getFields())
            .filter(f -> Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                    && TYPES.contains(f.getType()) && !f.getName().equals("lastLeaderboardReset"))
            .toList();

    private AdminEditor() {}

    /** The editable settings with their current values, and the shop item format. */
    public static String help() {
        StringBuilder text = new StringBuilder("Settings (key = name, value = true/false, number or text):\n");
        for (Field field : SETTINGS) text.append(field.getName()).append(" = ").append(show(get(field))).append('\n');
        return text.append("\nShop items: key shop:new adds one, shop:<item id> replaces it. Value: ")
                .append("{\"id\":\"mod:item\",\"name\":\"Name\",\"price\":0 or more,\"quantity\":1 or more,\"category\":\"")
                .append(String.join(" / ", CATEGORIES)).append("\"}\nIn the shop: ")
                .append(CobbleChallengeConfig.shopItems.stream().map(i -> i.id).collect(Collectors.joining(", ")))
                .toString();
    }

    /** Turns the text into a change, or throws IllegalArgumentException saying what is wrong. */
    public static Change validate(String key, String value) {
        // A blank key or a null value is refused first; an empty value still reaches the parser,
        // where only String settings accept it.
        if (key == null || value == null || key.isBlank()) throw new IllegalArgumentException("Enter a setting key and a value");
        String name = key.trim();
        if (name.startsWith("shop:")) return shopItem(name, value);
        Field field = SETTINGS.stream().filter(f -> f.getName().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown setting: " + name));
        Object typed = parse(field, value);
        Object old = get(field);
        // The config's own clamping decides the range: a value it would change is refused.
        try {
            set(field, typed);
            // Runs the config's own static validate by reflection on the temporarily set value;
            // the finally block puts the old value back whether the check passes, fails or throws,
            // so validate never leaves a change behind.
            Method clamp = CobbleChallengeConfig.class.getDeclaredMethod("validate");
            clamp.setAccessible(true);
            clamp.invoke(null);
            Object kept = get(field);
            // Compared with equals on the boxed values, so if the config raised an int setting's 0
            // to 1, a typed 0 would come back as 1 and be refused.
            if (!kept.equals(typed)) throw new IllegalArgumentException(name + " " + show(typed) + " is out of range (the config would use " + show(kept) + ")");
        } catch (ReflectiveOperationException e) {
            // Raised when validate is missing or cannot be called, which is not an input error.
            throw new IllegalStateException("Cannot check " + name, e);
        } finally {
            set(field, old);
        }
        // The preview shows old and new values, for example key: 5 -> 8 or, for text, key: "a" ->
        // "b".
        return new Change(name, name + ": " + show(old) + " -> " + show(typed), field, typed, null, null);
    }

    /** Sets the change and saves the config file; a failed save leaves the previous state. */
    public static void apply(Change change) {
        if (change.item() == null) {
            Object old = get(change.setting());
            set(change.setting(), change.value());
            // On a failed save the field gets its previous value back before the error, so memory
            // and file agree.
            if (!CobbleChallengeConfig.save()) {
                set(change.setting(), old);
                throw notSaved();
            }
            return;
        }
        List<ShopItem> old = CobbleChallengeConfig.shopItems, items = new ArrayList<>(old);
        if (change.replaces() == null) {
            items.add(change.item());
        } else {
            // The target is looked up again by id, since the list may have changed between preview
            // and apply; if it is gone the operator must preview again.
            int at = indexOf(items, change.replaces());
            if (at < 0) throw new IllegalArgumentException("Shop item " + change.replaces() + " is gone; preview again");
            items.set(at, change.item());
        }
        // A new list, so anything iterating the old one is undisturbed.
        CobbleChallengeConfig.shopItems = items;
        if (!CobbleChallengeConfig.save()) {
            // Restoring the old list object undoes both the add and the replace.
            CobbleChallengeConfig.shopItems = old;
            throw notSaved();
        }
    }

    private static Change shopItem(String key, String value) {
        // Drops the five-character shop: prefix and trims, so "shop: minecraft:apple" names
        // minecraft:apple and "shop:new" asks for a new item.
        String replaces = key.substring(5).trim();
        List<ShopItem> items = CobbleChallengeConfig.shopItems;
        ShopItem old = replaces.equals("new") ? null : find(items, replaces);
        // Only the literal new adds; any other name must match an item already in the list.
        if (old == null && !replaces.equals("new")) throw new IllegalArgumentException("No shop item " + replaces + "; use shop:new to add one");
        JsonObject json;
        try {
            // Malformed JSON and valid JSON that is not an object both throw here and get one
            // message.
            json = JsonParser.parseString(value).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("The shop value must be a JSON object with id, name, price, quantity and category");
        }
        for (String field : json.keySet()) if (!SHOP_FIELDS.contains(field)) throw new IllegalArgumentException("Unknown shop field: " + field);
        // An id that does not parse gives null and is refused with the same message as an
        // unregistered one.
        class_2960 id = class_2960.method_12829(text(json, "id"));
        if (id == null || !class_7923.field_41178.method_10250(id)) throw new IllegalArgumentException("Unknown item id: " + text(json, "id"));
        String name = text(json, "name"), category = text(json, "category");
        int price = number(json, "price"), quantity = number(json, "quantity");
        // The shop sync payload carries names of up to 256 characters.
        if (name.isEmpty() || name.length() > 256) throw new IllegalArgumentException("The display name needs 1 to 256 characters");
        if (price < 0) throw new IllegalArgumentException("price must be 0 or more, not " + price);
        if (quantity < 1) throw new IllegalArgumentException("quantity must be 1 or more, not " + quantity);
        if (!CATEGORIES.contains(category)) throw new IllegalArgumentException("Unknown category: " + category + " (use " + String.join(", ", CATEGORIES) + ")");
        // Another item with the new id is refused, but keeping the replaced item's own id is
        // allowed, since twin is then old itself.
        ShopItem twin = find(items, id.toString());
        if (twin != null && twin != old) throw new IllegalArgumentException(id + " is already in the shop; edit it with shop:" + id);
        // An unchanged id keeps its texture; a new id shows its own item.
        String texture = old != null && old.id.equals(id.toString()) ? old.texture : id.toString();
        ShopItem item = new ShopItem(id.toString(), name, texture, price, quantity, category);
        String preview = (old == null ? "Add shop item " : "Replace shop item " + old.id + " with ")
                + id + " \"" + name + "\", " + quantity + " for " + price + " CP, category " + category;
        return new Change(key, preview, null, null, old == null ? null : old.id, item);
    }

    private static Object parse(Field field, String text) {
        Class<?> type = field.getType();
        if (type == String.class) return text;
        // Numbers and booleans are trimmed, but String settings keep the text exactly, spaces
        // included.
        String plain = text.trim();
        try {
            if (type == int.class) return Integer.parseInt(plain);
            // NaN and infinities parse but fail the finite test, falling through to the error
            // below.
            if (type == double.class && Double.isFinite(Double.parseDouble(plain))) return Double.parseDouble(plain);
        } catch (NumberFormatException ignored) {
            // Reported below with the expected type.
        }
        // Only lower-case true and false are accepted; True or yes is refused.
        if (type == boolean.class && (plain.equals("true") || plain.equals("false"))) return Boolean.parseBoolean(plain);
        String expected = type == boolean.class ? "true or false" : type == int.class ? "a whole number" : "a finite number";
        throw new IllegalArgumentException(field.getName() + " needs " + expected + ", not \"" + text + "\"");
    }

    private static String text(JsonObject json, String field) {
        JsonElement element = json.get(field);
        // Nulls, arrays and nested objects are not primitives and count as missing; a number such
        // as 5 is a primitive and is read as its text.
        if (element == null || !element.isJsonPrimitive()) throw new IllegalArgumentException("Missing shop field: " + field);
        return element.getAsString().trim();
    }

    private static int number(JsonObject json, String field) {
        // FeatureScreen sends numbers as text exactly as typed.
        try {
            // Both "5" and 5 parse; decimals such as 1.5 and values beyond int range are refused.
            return Integer.parseInt(text(json, field));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(field + " needs a whole number, not \"" + text(json, field) + "\"");
        }
    }

    private static ShopItem find(List<ShopItem> items, String id) {
        int at = indexOf(items, id);
        return at < 0 ? null : items.get(at);
    }

    private static int indexOf(List<ShopItem> items, String id) {
        for (int i = 0; i < items.size(); i++) if (id.equals(items.get(i).id)) return i;
        return -1;
    }

    private static String show(Object value) {
        // Strings are quoted so an empty or spaced value stays visible in previews; other values
        // print with String.valueOf.
        return value instanceof String text ? "\"" + text + "\"" : String.valueOf(value);
    }

    private static IllegalArgumentException notSaved() {
        // The cause (an unreadable config at load or a failed write) is already in the server log.
        return new IllegalArgumentException("The config file could not be saved; nothing changed. See the server log.");
    }

    private static Object get(Field field) {
        try {
            return field.get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object value) {
        try {
            field.set(null, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
