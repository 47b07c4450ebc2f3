/*
 * Wraps a class_1792 as an MCItem. Getters forward to it, stacks come back through
 * MCItemStackImpl, and getCreativeTab always returns null.
 */
package dev.alrabex.mc.impl.item;

import dev.alrabex.mcapi.item.MCCreativeModeTab;
import dev.alrabex.mcapi.item.MCItem;
import dev.alrabex.mcapi.item.MCItemStack;

import net.minecraft.class_1792;

/**
 * Implementation of {@link MCItem} as a wrapper over {@link class_1792}.
 * Callers normally use {@link #fromReal}.
 */
public class MCItemImpl implements MCItem {
    private final class_1792 inner;

    public MCItemImpl(class_1792 inner) { this.inner = inner; }

    public static MCItemImpl fromReal(class_1792 inner) {
        // A null item gives null instead of a wrapper around nothing.
        return inner == null ? null : new MCItemImpl(inner);
    }

    public class_1792 inner() { return inner; }

    @Override public int getMaxStackSize() { return inner.method_7882(); }
    @Override public int getMaxDamage() { return inner.method_7841(); }
    /**
     * Answers from the item alone and does not read the stack argument.
     */
    @Override public boolean isDamageable(MCItemStack stack) { return inner.method_7846(); }
    @Override public MCCreativeModeTab getCreativeTab() { return null; }
    @Override public String getDescriptionId() { return inner.method_7876(); }
    /**
     * Goes through MCItemStackImpl.fromReal, so an empty default stack comes back as null.
     */
    @Override public MCItemStack getDefaultInstance() { return MCItemStackImpl.fromReal(inner.method_7854()); }
    /**
     * True only when method_7837 is above zero, so 0 gives false and 10 gives true.
     */
    @Override public boolean isEnabledForEnchantment() { return inner.method_7837() > 0; }
}
