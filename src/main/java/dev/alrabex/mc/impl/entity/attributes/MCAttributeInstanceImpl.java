/*
 * Wraps a live attribute instance (class_1324) behind MCAttributeInstance and forwards reads and
 * the base-value write to it. fromReal turns null into null. Equality and hashing delegate to the
 * wrapped instance.
 */
package dev.alrabex.mc.impl.entity.attributes;

import dev.alrabex.mcapi.entity.attributes.MCAttribute;
import dev.alrabex.mcapi.entity.attributes.MCAttributeInstance;

import net.minecraft.class_1324;

public class MCAttributeInstanceImpl implements MCAttributeInstance {

    private final class_1324 inner;

    public MCAttributeInstanceImpl(class_1324 inner) {
        this.inner = inner;
    }

    public static MCAttributeInstanceImpl fromReal(class_1324 real) {
        return real == null ? null : new MCAttributeInstanceImpl(real);
    }

    public class_1324 inner() {
        return inner;
    }

    @Override
    public MCAttribute getAttribute() {
        // Builds a fresh MCAttributeImpl on every call; callers should compare results with
        // equals, which delegates to the wrapped attribute, rather than with ==.
        return MCAttributeImpl.fromReal(inner.method_6198());
    }

    @Override
    public double getBaseValue() { return inner.method_6201(); }

    /**
     * Writes through to the wrapped game instance, so the change is visible to every wrapper and
     * to the game itself.
     */
    @Override
    public void setBaseValue(double value) { inner.method_6192(value); }

    @Override
    public double getValue() { return inner.method_6194(); }

    @Override
    public String toString() {
        // Goes through getAttribute and getValue, so the text shows the current value at the time
        // toString is called.
        return "MCAttributeInstanceImpl{attr=" + getAttribute() + ", value=" + getValue() + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MCAttributeInstanceImpl that)) return false;
        return inner.equals(that.inner);
    }

    @Override
    public int hashCode() {
        return inner.hashCode();
    }
}
