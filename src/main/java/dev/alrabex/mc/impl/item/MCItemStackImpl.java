/*
 * Wraps a class_1799 as an MCItemStack. Reads forward to it, and count, damage, tag and name
 * changes are written into that same object, so any other holder of it sees them.
 */
package dev.alrabex.mc.impl.item;

import dev.alrabex.mc.impl.core.MCComponentImpl;
import dev.alrabex.mc.impl.nbt.MCCompoundTagImpl;
import dev.alrabex.mcapi.core.MCComponent;
import dev.alrabex.mcapi.item.MCItem;
import dev.alrabex.mcapi.item.MCItemStack;
import dev.alrabex.mcapi.nbt.MCCompoundTag;

import net.minecraft.class_1799;
import net.minecraft.class_2487;

/**
 * Implementation of {@link MCItemStack} as a wrapper around {@link class_1799}.
 */
public class MCItemStackImpl implements MCItemStack {
    private final class_1799 inner;

    /**
     * Does no empty check, unlike fromReal.
     */
    public MCItemStackImpl(class_1799 inner) {
        this.inner = inner;
    }

    public static MCItemStackImpl fromReal(class_1799 inner) {
        // Null and empty stacks (method_7960 true) both become null, so fromReal returns either
        // null or a wrapper of a non-empty stack.
        return inner == null || inner.method_7960() ? null : new MCItemStackImpl(inner);
    }

    public class_1799 inner() {
        return inner;
    }

    @Override
    public MCItem getItem() {
        return MCItemImpl.fromReal(inner.method_7909());
    }

    @Override
    public int getCount() {
        return inner.method_7947();
    }

    @Override
    public void setCount(int count) {
        inner.method_7939(count);
    }

    @Override
    public int getMaxStackSize() {
        return inner.method_7914();
    }

    @Override
    public int getMaxDamage() {
        return inner.method_7936();
    }

    @Override
    public int getDamageValue() {
        return inner.method_7919();
    }

    @Override
    public void setDamageValue(int value) {
        inner.method_7974(value);
    }

    @Override
    public boolean isEmpty() {
        return inner.method_7960();
    }

    @Override
    public boolean isDamageableItem() {
        return inner.method_7963();
    }

    @Override
    public boolean hasTag() {
        return inner.method_7985();
    }

    @Override
    public MCCompoundTag getTag() {
        class_2487 tag = inner.method_7969();
        // A stack without a tag gives null here, while getOrCreateTag goes through method_7948
        // instead.
        return tag == null ? null : MCCompoundTagImpl.fromReal(tag);
    }

    @Override
    public MCCompoundTag getOrCreateTag() {
        return MCCompoundTagImpl.fromReal(inner.method_7948());
    }

    @Override
    public void setTag(MCCompoundTag tag) {
        // Only MCCompoundTagImpl is accepted. Any other implementation fails the cast with
        // ClassCastException, and a null tag throws NullPointerException at inner().
        inner.method_7980(((MCCompoundTagImpl) tag).inner());
    }

    @Override
    public MCComponent getHoverName() {
        return MCComponentImpl.fromReal(inner.method_7964());
    }

    @Override
    public void setHoverName(MCComponent name) {
        // Follows the same cast rule as setTag, here for MCComponentImpl, and null throws in the
        // same way.
        inner.method_7977(((MCComponentImpl) name).inner());
    }

    @Override
    public MCComponent getDisplayName() {
        return MCComponentImpl.fromReal(inner.method_7954());
    }

    @Override
    public MCItemStack copy() {
        // The copy goes through fromReal, so an empty copy comes back as null.
        return MCItemStackImpl.fromReal(inner.method_7972());
    }

    @Override
    public MCCompoundTag getOrCreateTagElement(String key) {
        return MCCompoundTagImpl.fromReal(inner.method_7911(key));
    }
}
