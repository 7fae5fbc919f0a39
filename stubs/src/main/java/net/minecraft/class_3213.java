// Stand-in for Minecraft's ServerBossBar (host, not rebuilt).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A boss bar shown to the players added to it; what they see is printed as {@code [Name] bossbar: ...}. */
public class class_3213 extends class_1259 {
    private final List<class_3222> players = new ArrayList<>();

    public class_3213(class_2561 name, class_1260 color, class_1261 style) {
        super(name, color, style);
    }

    @Override public synchronized void method_5408(float percent) {
        // Every viewer gets an update even when the percent is unchanged; Minecraft sends one only
        // when the value differs.
        super.method_5408(percent);
        for (class_3222 p : players) show(p, "update");
    }

    public synchronized void method_14088(class_3222 player) {
        if (!players.contains(player)) {
            players.add(player);
            show(player, "add");
        }
    }

    public synchronized void method_14089(class_3222 player) {
        if (players.remove(player)) show(player, "remove");
    }

    public synchronized void method_14094() {
        for (class_3222 p : List.copyOf(players)) method_14089(p);
    }

    private void show(class_3222 player, String change) {
        System.out.println("[" + player.method_5820() + "] bossbar " + change + ": " + method_5414().getString() + " " + Math.round(method_5412() * 100) + "%");
    }
}
