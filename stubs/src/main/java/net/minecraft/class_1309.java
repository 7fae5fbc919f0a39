// Stand-in for Minecraft's LivingEntity (host, not rebuilt).
package net.minecraft;

/** A living entity: health (tracked) bounded by the type's max health attribute. */
public abstract class class_1309 extends class_1297 {
    private static final class_2940<Float> HEALTH = class_2945.method_12791(class_1309.class, class_2943.field_13320);
    /**
     * Fixed at construction from the type's defaults, unlike Minecraft, where max health follows
     * the live attribute and its modifiers.
     */
    private final float maxHealth;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        class_5132 attributes = type == null ? null : class_5135.method_26873(type);
        maxHealth = attributes != null && attributes.method_27306(class_5134.field_23716)
                ? (float) attributes.method_26864(class_5134.field_23716) : 20.0f;
        method_6033(maxHealth);
    }

    public static class_5132.class_5133 method_26827() {
        return new class_5132.class_5133().method_26867(class_5134.field_23716).method_26867(class_5134.field_23719);
    }

    @Override protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(HEALTH, 1.0f);
    }

    public float method_6032() { return field_6011.method_12789(HEALTH); }

    public void method_6033(float health) { field_6011.method_12778(HEALTH, Math.max(0, Math.min(health, maxHealth))); }

    @Override public boolean method_5805() { return !method_31481() && method_6032() > 0; }

    /** What the entity holds in its main hand; mobs here hold nothing. */
    public class_1799 method_6047() { return class_1799.field_8037; }

    @Override protected void method_5652(class_2487 nbt) { nbt.method_10548("Health", method_6032()); }

    @Override protected void method_5749(class_2487 nbt) {
        if (nbt.method_10573("Health", 99)) method_6033(nbt.method_10583("Health"));
    }
}
