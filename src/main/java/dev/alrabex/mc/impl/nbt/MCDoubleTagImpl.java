/*
 * Wraps a class_2489 as an MCDoubleTag; numeric reads come from MCNumericTagImpl, and this class
 * adds a typed inner(), its text form and equality based on the wrapped object.
 */
package dev.alrabex.mc.impl.nbt;

import dev.alrabex.mcapi.nbt.MCDoubleTag;

import net.minecraft.class_2489;

public class MCDoubleTagImpl extends MCNumericTagImpl implements MCDoubleTag {

    /**
     * Same object as the inherited field, kept at its narrow type so inner() can override with
     * class_2489.
     */
    private final class_2489 inner;

    public MCDoubleTagImpl(class_2489 inner) {
        super(inner);
        this.inner = inner;
    }

    public static MCDoubleTagImpl fromReal(class_2489 inner) {
        return inner == null ? null : new MCDoubleTagImpl(inner);
    }

    @Override
    public class_2489 inner() {
        return inner;
    }

    @Override
    public String getAsString() {
        return inner.method_10714();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof MCDoubleTagImpl that) return inner.equals(that.inner);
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
