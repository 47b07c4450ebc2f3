// Stand-in for the game's class_5131 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_5131 {
    private final Map<class_1320, class_1324> instances = new LinkedHashMap<>();

    public class_5131(class_5132 supplier) {
        for (Map.Entry<class_1320, Double> e : supplier.values().entrySet()) {
            class_1324 instance = new class_1324(e.getKey());
            instance.method_6192(e.getValue());
            instances.put(e.getKey(), instance);
        }
    }

    public class_1324 method_26842(class_1320 attribute) { return instances.get(attribute); }
    public boolean has(class_1320 attribute) { return instances.containsKey(attribute); }

    public double getValue(class_1320 attribute) {
        class_1324 i = instances.get(attribute);
        // A missing attribute gives its default here, where the game's container throws
        // IllegalArgumentException instead.
        return i != null ? i.method_6194() : attribute.method_6169();
    }

    public Collection<class_1324> method_26851() { return instances.values(); }
}
