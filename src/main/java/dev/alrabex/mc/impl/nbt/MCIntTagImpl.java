/*
 * Wraps a class_2497 as an MCIntTag; numeric reads come from MCNumericTagImpl, and this class adds
 * a typed inner(), a text form and equality decided by the wrapped object.
 */
package dev.alrabex.mc.impl.nbt;

import dev.alrabex.mcapi.nbt.MCIntTag;

import net.minecraft.class_2497;

public class MCIntTagImpl extends MCNumericTagImpl implements MCIntTag {

    private final class_2497 inner;

    public MCIntTagImpl(class_2497 inner) {
        super(inner);
        this.inner = inner;
    }

    /**
     * Returns null for null input, whereas the constructor accepts null and fails later on the
     * first forwarded call.
     */
    public static MCIntTagImpl fromReal(class_2497 inner) {
        return inner == null ? null : new MCIntTagImpl(inner);
    }

    @Override
    public class_2497 inner() {
        return inner;
    }

    @Override
    public String getAsString() {
        return inner.method_10714();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof MCIntTagImpl that) return inner.equals(that.inner);
        return false;
    }

    @Override
    public int hashCode() {
        return inner.hashCode();
    }

    @Override
    public String toString() {
        return inner.method_10714();
    }
}
