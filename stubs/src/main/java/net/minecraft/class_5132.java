// Stand-in for the game's class_5132 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_5132 {
    private final Map<class_1320, Double> defaults;

    private class_5132(Map<class_1320, Double> defaults) {
        this.defaults = defaults;
    }

    public static class class_5133 {
        private final Map<class_1320, Double> values = new LinkedHashMap<>();

        public class_5133 add(class_1320 attribute) {
            values.put(attribute, attribute.method_6169());
            return this;
        }

        public class_5133 method_26868(class_1320 attribute, double value) {
            values.put(attribute, value);
            return this;
        }

        /**
         * This builder can still be changed after building, while the game's builder throws
         * UnsupportedOperationException on any later change.
         */
        public class_5132 method_26866() {
            return new class_5132(new LinkedHashMap<>(values));
        }
    }

    public static class_5133 builder() { return new class_5133(); }

    public double method_26862(class_1320 attribute) {
        Double v = defaults.get(attribute);
        if (v == null) throw new IllegalArgumentException("Can't find attribute " + attribute.method_26830());
        return v;
    }

    public Map<class_1320, Double> values() { return defaults; }
}
