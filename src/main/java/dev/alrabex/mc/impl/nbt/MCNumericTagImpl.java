/*
 * Abstract base for numeric tag wrappers, which turns the held class_2514 into double, int, long
 * and text values by forwarding each call.
 */
package dev.alrabex.mc.impl.nbt;

import dev.alrabex.mcapi.nbt.MCNumericTag;

import net.minecraft.class_2514;

public abstract class MCNumericTagImpl implements MCNumericTag {

    /**
     * Subclasses also keep this object in a narrower field; no equals or hashCode is defined here,
     * so each subclass supplies its own.
     */
    protected final class_2514 inner;

    protected MCNumericTagImpl(class_2514 inner) {
        this.inner = inner;
    }

    public class_2514 inner() { return inner; }

    @Override
    public double getAsDouble() {
        return inner.method_10697();
    }

    @Override
    public int getAsInt() {
        return inner.method_10701();
    }

    @Override
    public long getAsLong() {
        return inner.method_10699();
    }

    @Override
    public String getAsString() {
        return inner.method_10714();
    }
}
