// Stand-in for Minecraft's ServerRecipeBook (host, not rebuilt).
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

/** The recipe ids a player has unlocked. */
public class class_3441 {
    private final Set<class_2960> unlocked = new HashSet<>();

    public boolean method_22845(class_2960 id) { return unlocked.contains(id); }

    /** Host side: unlocks the recipe; false when it was already unlocked. */
    public boolean unlock(class_2960 id) { return unlocked.add(id); }

    /** Host side: the unlocked recipe ids. */
    public Set<class_2960> ids() { return Set.copyOf(unlocked); }
}
