/*
 * Wraps an attribute modifier (class_1322) behind MCAttributeModifier and forwards the id, name,
 * amount and operation reads to it. fromReal turns null into null, and equality and hashing
 * delegate to the wrapped modifier.
 */
package dev.alrabex.mc.impl.entity.attributes;

import dev.alrabex.mcapi.entity.attributes.MCAttributeModifier;

import java.util.UUID;

import net.minecraft.class_1322;

public class MCAttributeModifierImpl implements MCAttributeModifier {

    private final class_1322 inner;

    public MCAttributeModifierImpl(class_1322 inner) {
        this.inner = inner;
    }

    public static MCAttributeModifierImpl fromReal(class_1322 real) {
        return real == null ? null : new MCAttributeModifierImpl(real);
    }

    public class_1322 inner() {
        return inner;
    }

    @Override
    public UUID getId() { return inner.method_6189(); }

    @Override
    public String getName() { return inner.method_6185(); }

    @Override
    public double getAmount() { return inner.method_6186(); }

    /**
     * Reports the operation enum as its ordinal, so the number follows the enum's declaration
     * order: the first constant gives 0, the second 1. Reordering those constants changes what
     * callers receive.
     */
    @Override
    public int getOperation() { return inner.method_6182().ordinal(); }

    @Override
    public String toString() {
        return "MCAttributeModifierImpl{name=" + getName() + ", amount=" + getAmount() + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MCAttributeModifierImpl that)) return false;
        return inner.equals(that.inner);
    }

    @Override
    public int hashCode() {
        return inner.hashCode();
    }
}
