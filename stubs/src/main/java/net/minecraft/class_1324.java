// Stand-in for the game's class_1324 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class class_1324 {
    private final class_1320 attribute;
    private double baseValue;
    private final Map<UUID, class_1322> modifiers = new LinkedHashMap<>();

    public class_1324(class_1320 attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.method_6169();
    }

    public class_1320 method_6198() { return attribute; }
    public double method_6201() { return baseValue; }
    public void method_6192(double value) { this.baseValue = value; }

    /** Base plus additions, then multiplied by the summed base multipliers, then by each total multiplier. */
    public double method_6194() {
        double value = baseValue;
        for (class_1322 m : modifiers.values()) if (m.method_6182() == class_1322.class_1323.ADDITION) value += m.method_6186();
        double result = value;
        for (class_1322 m : modifiers.values()) if (m.method_6182() == class_1322.class_1323.MULTIPLY_BASE) result += value * m.method_6186();
        for (class_1322 m : modifiers.values()) if (m.method_6182() == class_1322.class_1323.MULTIPLY_TOTAL) result *= 1.0 + m.method_6186();
        // The result is not clamped here. The game passes it through the attribute's clamp, so a
        // value beyond a ranged attribute's limits is cut back there but not in this stub.
        return result;
    }

    public Set<class_1322> method_6195() { return new java.util.LinkedHashSet<>(modifiers.values()); }
    public Collection<class_1322> modifiers() { return modifiers.values(); }

    public void method_26835(class_1322 modifier) {
        if (modifiers.containsKey(modifier.method_6189())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.put(modifier.method_6189(), modifier);
    }

    public void method_6200(UUID id) { modifiers.remove(id); }
}
