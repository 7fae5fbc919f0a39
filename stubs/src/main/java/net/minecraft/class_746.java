// Stand-in for Minecraft's ClientPlayerEntity (host, not rebuilt).
package net.minecraft;

/** The client's own player: the server player's profile, network id and position. */
public class class_746 extends class_1657 {
    public class_746(class_638 world, class_3222 player) {
        super(world, player.method_7334());
        method_5838(player.method_5628());
        method_5808(player.method_23317(), player.method_23318(), player.method_23321(), player.method_36454(), player.method_36455());
    }

    /** Shows a message in this client's chat, or above the hotbar when overlay is set. */
    @Override public void method_7353(class_2561 message, boolean overlay) {
        // Printed to standard output with the player's name and channel, not shown in a HUD as in
        // the game.
        System.out.println("[" + method_5820() + "] " + (overlay ? "actionbar" : "chat") + ": " + message.getString());
    }
}
