/*
 * Wraps a default attribute supplier (class_5132) so that values can be read by MCAttribute. The
 * attribute is unwrapped to its game object before the query. Equality and hashing delegate to the
 * wrapped supplier.
 */
package dev.alrabex.mc.impl.entity.attributes;

import dev.alrabex.mcapi.entity.attributes.MCAttribute;
import dev.alrabex.mcapi.entity.attributes.MCAttributeSupplier;

import net.minecraft.class_5132;

public class MCAttributeSupplierImpl implements MCAttributeSupplier {

    private final class_5132 inner;

    public MCAttributeSupplierImpl(class_5132 inner) {
        this.inner = inner;
    }

    public static MCAttributeSupplierImpl fromReal(class_5132 real) {
        return real == null ? null : new MCAttributeSupplierImpl(real);
    }

    @Override
    public double get(MCAttribute attribute) {
        // Only MCAttributeImpl can be unwrapped. Any other implementation, or null, falls through
        // to 0.0, which callers cannot tell apart from a stored value of zero.
        if (attribute instanceof MCAttributeImpl impl) {
            return inner.method_26862(impl.inner());
        }
        return 0.0;
    }

    @Override
    public String toString() {
        return "MCAttributeSupplierImpl{}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MCAttributeSupplierImpl that)) return false;
        return inner.equals(that.inner);
    }

    @Override
    public int hashCode() {
        return inner.hashCode();
    }
}
