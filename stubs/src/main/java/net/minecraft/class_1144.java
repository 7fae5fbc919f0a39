// Stand-in for Minecraft's SoundManager (host, not rebuilt).
package net.minecraft;

/** Plays sounds for a client. Sound is not simulated: each sound is logged. */
public class class_1144 {
    private final class_310 client;

    class_1144(class_310 client) { this.client = client; }

    public void method_4873(class_1113 sound) {
        System.out.println("[" + client.name() + "] sound: " + sound);
    }

    public void method_4870(class_1113 sound) {
        System.out.println("[" + client.name() + "] sound stopped: " + sound.method_4775());
    }
}
