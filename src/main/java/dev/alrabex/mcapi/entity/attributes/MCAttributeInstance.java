/*
 * One attribute on one entity, with a settable base value and a separate read-only value.
 */
package dev.alrabex.mcapi.entity.attributes;

public interface MCAttributeInstance {

    MCAttribute getAttribute();

    double getBaseValue();
    void setBaseValue(double baseValue);

    double getValue();
}
