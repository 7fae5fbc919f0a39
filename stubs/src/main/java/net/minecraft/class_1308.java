// Stand-in for Minecraft's MobEntity (host, not rebuilt).
package net.minecraft;

/** A mob: its own right-click handling in {@link #method_5992}; persistent mobs never despawn. No AI runs. */
public abstract class class_1308 extends class_1309 {
    private boolean persistent;

    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
    }

    public static class_5132.class_5133 method_26828() {
        return class_1309.method_26827().method_26867(class_5134.field_23717);
    }

    public void method_5971() { persistent = true; }

    @Override public class_1269 method_5688(class_1657 player, class_1268 hand) {
        return method_5805() ? method_5992(player, hand) : class_1269.field_5811;
    }

    /** The mob's reaction to a player's right-click; PASS by default. */
    protected class_1269 method_5992(class_1657 player, class_1268 hand) { return class_1269.field_5811; }
}
