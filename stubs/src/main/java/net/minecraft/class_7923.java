// Stand-in for Minecraft's Registries (host, not rebuilt).
package net.minecraft;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

/**
 * The registries the mod uses. The item registry starts with the ids listed in
 * {@code hostdata/minecraft/items.txt} (one {@code id [max count] [block]} a line): plain items,
 * or a full solid block (air for {@code minecraft:air}) registered with its block item.
 */
public final class class_7923 {
    public static final class_2378<class_2248> field_41175 = new class_2378<>(class_2960.method_60654("air"));
    public static final class_2378<class_1792> field_41178 = new class_2378<>(class_2960.method_60654("air"));
    public static final class_2378<class_2591<?>> field_41181 = new class_2378<>(null);
    public static final class_2378<class_1299<?>> field_41177 = new class_2378<>(null);
    public static final class_2378<class_3414> field_41172 = new class_2378<>(null);

    static {
        // Fills the item and block registries from a text file, unlike Minecraft, whose registries
        // are filled by the game's own bootstrap code.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(Objects.requireNonNull(
                class_7923.class.getResourceAsStream("/hostdata/minecraft/items.txt"), "hostdata/minecraft/items.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] parts = line.strip().split("\\s+");
                if (parts[0].isEmpty() || parts[0].startsWith("#")) continue;
                class_2960 id = class_2960.method_60654(parts[0]);
                class_1792.class_1793 settings = new class_1792.class_1793();
                boolean block = false;
                for (int i = 1; i < parts.length; i++) {
                    if (parts[i].equals("block")) block = true;
                    else settings.method_7889(Integer.parseInt(parts[i]));
                }
                if (block) {
                    class_4970.class_2251 blockSettings = class_4970.class_2251.method_9637();
                    // Every listed block is a plain block with default settings (air apart),
                    // unlike Minecraft, whose blocks have their own classes and properties.
                    class_2248 b = class_2378.method_10230(field_41175, id, new class_2248(id.method_12832().equals("air") ? blockSettings.method_26250() : blockSettings));
                    class_2378.method_10230(field_41178, id, new class_1747(b, settings));
                } else {
                    class_2378.method_10230(field_41178, id, new class_1792(settings));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private class_7923() {}
}
