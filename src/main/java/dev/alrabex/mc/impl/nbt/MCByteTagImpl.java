/*
 * Wraps a class_2481 as an MCByteTag, reusing the numeric getters of MCNumericTagImpl and adding
 * typed access, a text form and equality based on the wrapped object.
 */
package dev.alrabex.mc.impl.nbt;

import dev.alrabex.mcapi.nbt.MCByteTag;

import net.minecraft.class_2481;

public class MCByteTagImpl extends MCNumericTagImpl implements MCByteTag {

    /**
     * Holds the same object as the inherited field, typed narrowly so inner() can return
     * class_2481 without a cast.
     */
    private final class_2481 inner;

    public MCByteTagImpl(class_2481 inner) {
        super(inner);
        this.inner = inner;
    }

    public static MCByteTagImpl fromReal(class_2481 inner) {
        return inner == null ? null : new MCByteTagImpl(inner);
    }

    @Override
    public class_2481 inner() {
        return inner;
    }

    @Override
    public String getAsString() {
        return inner.method_10714();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof MCByteTagImpl that) return inner.equals(that.inner);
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
