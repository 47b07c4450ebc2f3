/*
 * Wraps a class_2503 as an MCLongTag; the numeric getters come from MCNumericTagImpl, and this
 * class adds a typed inner(), its text form and equality tied to the wrapped object.
 */
package dev.alrabex.mc.impl.nbt;

import dev.alrabex.mcapi.nbt.MCLongTag;

import net.minecraft.class_2503;

public class MCLongTagImpl extends MCNumericTagImpl implements MCLongTag {

    private final class_2503 inner;

    public MCLongTagImpl(class_2503 inner) {
        super(inner);
        this.inner = inner;
    }

    public static MCLongTagImpl fromReal(class_2503 inner) {
        return inner == null ? null : new MCLongTagImpl(inner);
    }

    @Override
    public class_2503 inner() {
        return inner;
    }

    @Override
    public String getAsString() {
        return inner.method_10714();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof MCLongTagImpl that) return inner.equals(that.inner);
        return false;
    }

    @Override
    public int hashCode() {
        return inner.hashCode();
    }

    @Override
    public String toString() {
        // Gives the same text as getAsString, so printing or concatenating the wrapper shows the
        // tag's own text form.
        return inner.method_10714();
    }
}
