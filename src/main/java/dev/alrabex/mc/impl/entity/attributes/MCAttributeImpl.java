/*
 * Wraps a game attribute object (class_1320) behind the MCAttribute interface and forwards the
 * description id and default value reads to it. fromReal turns null into null, so optional game
 * values pass straight through. Equality and hashing delegate to the wrapped object, so two
 * wrappers around the same attribute compare equal.
 */
package dev.alrabex.mc.impl.entity.attributes;

import dev.alrabex.mcapi.entity.attributes.MCAttribute;

import net.minecraft.class_1320;

public class MCAttributeImpl implements MCAttribute {

    private final class_1320 inner;

    public MCAttributeImpl(class_1320 inner) {
        this.inner = inner;
    }

    public static MCAttributeImpl fromReal(class_1320 real) {
        return real == null ? null : new MCAttributeImpl(real);
    }

    public class_1320 inner() {
        return inner;
    }

    @Override
    public String getDescriptionId() { return inner.method_26830(); }

    @Override
    public double getDefaultValue() { return inner.method_6169(); }

    @Override
    public String toString() {
        return "MCAttributeImpl{" + getDescriptionId() + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MCAttributeImpl that)) return false;
        return inner.equals(that.inner);
    }

    @Override
    public int hashCode() {
        return inner.hashCode();
    }
}
