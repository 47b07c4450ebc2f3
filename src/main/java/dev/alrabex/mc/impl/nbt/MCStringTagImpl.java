/*
 * Wraps a class_2519 as an MCStringTag, forwarding its text form and basing equality and hash on
 * the wrapped object; unlike the numeric wrappers, it has no numeric base class.
 */
package dev.alrabex.mc.impl.nbt;

import dev.alrabex.mcapi.nbt.MCStringTag;

import net.minecraft.class_2519;

public class MCStringTagImpl implements MCStringTag {

    private final class_2519 inner;

    public MCStringTagImpl(class_2519 inner) {
        this.inner = inner;
    }

    public static MCStringTagImpl fromReal(class_2519 inner) {
        return inner == null ? null : new MCStringTagImpl(inner);
    }

    public class_2519 inner() {
        return inner;
    }

    @Override
    public String getAsString() {
        return inner.method_10714();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Matches only another MCStringTagImpl with an equal wrapped tag.
        if (o instanceof MCStringTagImpl that) return inner.equals(that.inner);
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
