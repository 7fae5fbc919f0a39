// Stand-in for Minecraft's DefaultAttributeContainer (host, not rebuilt).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** The base attribute values of an entity type. */
public final class class_5132 {
    private final Map<class_1320, Double> values;

    private class_5132(Map<class_1320, Double> values) {
        this.values = Map.copyOf(values);
    }

    /** The base value; throws for an attribute the type does not have, as the game does. */
    public double method_26864(class_1320 attribute) {
        Double v = values.get(attribute);
        if (v == null) throw new IllegalArgumentException("Can't find attribute " + attribute.method_26830());
        return v;
    }

    public boolean method_27306(class_1320 attribute) { return values.containsKey(attribute); }

    public static final class class_5133 {
        private final Map<class_1320, Double> values = new HashMap<>();

        public class_5133 method_26867(class_1320 attribute) { return method_26868(attribute, attribute.method_6194()); }

        public class_5133 method_26868(class_1320 attribute, double base) {
            values.put(attribute, base);
            return this;
        }

        public class_5132 method_26866() { return new class_5132(values); }
    }
}
