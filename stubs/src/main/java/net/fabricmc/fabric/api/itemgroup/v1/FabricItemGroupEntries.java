// Stand-in for Fabric API's FabricItemGroupEntries (host, not rebuilt).
package net.fabricmc.fabric.api.itemgroup.v1;

import net.minecraft.class_1799;
import net.minecraft.class_1935;

import java.util.ArrayList;
import java.util.List;

/** The stacks shown in one creative tab. */
public class FabricItemGroupEntries {
    private final List<class_1799> stacks = new ArrayList<>();

    /**
     * One list only; Fabric also fills the search tab.
     */
    public void method_45421(class_1935 item) { stacks.add(new class_1799(item)); }

    /** Host side: the stacks added so far. */
    public List<class_1799> stacks() { return List.copyOf(stacks); }
}
