/*
 * Wraps a class_2494 as an MCFloatTag; it inherits the double, int and long reads from
 * MCNumericTagImpl and adds a float read through method_10700, a typed inner(), a text form and
 * equality.
 */
package dev.alrabex.mc.impl.nbt;

import dev.alrabex.mcapi.nbt.MCFloatTag;

import net.minecraft.class_2494;

public class MCFloatTagImpl extends MCNumericTagImpl implements MCFloatTag {

    private final class_2494 inner;

    public MCFloatTagImpl(class_2494 inner) {
        super(inner);
        this.inner = inner;
    }

    public static MCFloatTagImpl fromReal(class_2494 inner) {
        return inner == null ? null : new MCFloatTagImpl(inner);
    }

    @Override
    public class_2494 inner() {
        return inner;
    }

    @Override
    public float floatValue() {
        return inner.method_10700();
    }

    @Override
    public String getAsString() {
        return inner.method_10714();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another MCFloatTagImpl can be equal, and only when the wrapped objects are equal;
        // hashCode uses the same object.
        if (o instanceof MCFloatTagImpl that) return inner.equals(that.inner);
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
