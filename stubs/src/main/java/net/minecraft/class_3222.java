// Stand-in for Minecraft's ServerPlayerEntity (host, not rebuilt).
package net.minecraft;

import com.cobblemon.mod.common.Cobblemon;
import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

import java.util.Collection;

/**
 * A connected player on the server. What the player receives (chat, sounds, drops, recipe
 * unlocks) is printed as {@code [Name] kind: text}.
 */
public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    private final class_3441 recipeBook;

    /** The player's recipe book is the one the host keeps for that UUID, beside its Pokémon stores. */
    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.server = server;
        this.recipeBook = Cobblemon.INSTANCE.getStorage().getRecipeBook(profile.getId());
    }

    public class_3218 method_51469() { return (class_3218) method_37908(); }

    @Override public MinecraftServer method_5682() { return server; }

    @Override public void method_7353(class_2561 message, boolean overlay) {
        receive(overlay ? "actionbar" : "chat", message.getString());
    }

    /** Plays a sound to this player alone. */
    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {
        receive("sound", sound.method_14833() + " " + category + " volume " + volume + " pitch " + pitch);
    }

    @Override public void method_7328(class_1799 stack, boolean retainOwnership) {
        if (stack.method_7960()) return;
        // No item entity is spawned here: the stack is printed and emptied, where Minecraft drops
        // it into the world.
        receive("dropped", stack.method_7947() + "x " + stack.method_7909());
        stack.method_7939(0);
    }

    /** Operators have level 4, everyone else 0. */
    public boolean method_5687(int level) {
        return method_5671().method_9259(level);
    }

    /** This player as a command source, with its permission level. */
    public class_2168 method_5671() {
        return new class_2168(server, this, server.method_3760().method_14569(method_7334()) ? 4 : 0);
    }

    public class_3441 method_14253() { return recipeBook; }

    /** Unlocks the recipes; answers how many were new. */
    public int method_7254(Collection<class_8786<?>> recipes) {
        int added = 0;
        for (class_8786<?> recipe : recipes) {
            if (recipeBook.unlock(recipe.comp_1932())) {
                added++;
                receive("recipe", recipe.comp_1932().toString());
            }
        }
        return added;
    }

    private void receive(String kind, String text) {
        System.out.println("[" + method_5820() + "] " + kind + ": " + text);
    }
}
