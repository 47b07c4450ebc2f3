/*
 * A stack of an item with its count, damage, NBT tag and display names, plus a shared EMPTY stack
 * and a static helper that reads enchantment data from the tag.
 */
package dev.alrabex.mcapi.item;

import dev.alrabex.mcapi.core.MCComponent;
import dev.alrabex.mcapi.nbt.MCCompoundTag;

public interface MCItemStack {

    MCItem getItem();

    int getCount();
    void setCount(int count);

    int getMaxStackSize();
    int getMaxDamage();
    int getDamageValue();
    void setDamageValue(int damage);

    boolean isEmpty();
    boolean isDamageableItem();

    boolean hasTag();
    MCCompoundTag getTag();
    MCCompoundTag getOrCreateTag();
    void setTag(MCCompoundTag tag);

    MCComponent getHoverName();
    void setHoverName(MCComponent name);
    MCComponent getDisplayName();

    MCItemStack copy();

    MCCompoundTag getOrCreateTagElement(String key);

    /**
     * Shared empty stack: its setters do nothing, its numbers read 0, getItem and getTag return
     * null, and copy returns the same object, so it never changes; getOrCreateTag hands out a
     * fresh tag on each call that the stack does not keep.
     */
    MCItemStack EMPTY = new MCItemStack() {
        @Override public MCItem getItem() { return null; }
        @Override public int getCount() { return 0; }
        @Override public void setCount(int count) {}
        @Override public int getMaxStackSize() { return 0; }
        @Override public int getMaxDamage() { return 0; }
        @Override public int getDamageValue() { return 0; }
        @Override public void setDamageValue(int damage) {}
        @Override public boolean isEmpty() { return true; }
        @Override public boolean isDamageableItem() { return false; }
        @Override public boolean hasTag() { return false; }
        @Override public MCCompoundTag getTag() { return null; }
        @Override public MCCompoundTag getOrCreateTag() { return MCCompoundTag.create(); }
        @Override public void setTag(MCCompoundTag tag) {}
        @Override public MCComponent getHoverName() { return MCComponent.literal(""); }
        @Override public void setHoverName(MCComponent name) {}
        @Override public MCComponent getDisplayName() { return MCComponent.literal(""); }
        @Override public MCItemStack copy() { return EMPTY; }
        @Override public MCCompoundTag getOrCreateTagElement(String key) { return MCCompoundTag.create(); }
    };

    /**
     * True only if the stack has a tag holding an Enchantments entry of the type checked below;
     * hasTag runs first, so getTag is never reached on a stack without a tag, such as EMPTY, whose
     * getTag returns null.
     */
    static boolean hasEnchantments(MCItemStack stack) {
        // 9 is the NBT list tag type
        return stack.hasTag() && stack.getTag().contains("Enchantments", 9);
    }

    static int getEnchantmentLevel(MCItemStack stack, Object enchantment) {
        return 0;
    }
}
