/*
 * Collects attribute defaults in a builder and freezes them into a lookup.
 */
package dev.alrabex.mcapi.entity.attributes;

import java.util.HashMap;
import java.util.Map;

public interface MCAttributeSupplier {

    double get(MCAttribute attribute);

    static Builder builder() {
        return new Builder() {
            private final Map<MCAttribute, Double> map = new HashMap<>();
            // Adding the same attribute twice keeps the last value.
            @Override public Builder add(MCAttribute attribute, double defaultValue) {
                map.put(attribute, defaultValue);
                return this;
            }
            // Copies the map so later add calls leave an already built supplier unchanged; any
            // attribute never added reads as 0.0.
            @Override public MCAttributeSupplier build() {
                Map<MCAttribute, Double> copy = new HashMap<>(map);
                return attribute -> copy.getOrDefault(attribute, 0.0);
            }
        };
    }

    interface Builder {
        Builder add(MCAttribute attribute, double defaultValue);
        MCAttributeSupplier build();
    }
}
