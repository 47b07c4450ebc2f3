package dev.alrabex.mcapi.container;

import dev.alrabex.mcapi.item.MCItemStack;

/**
 * A single slot of a container menu, mirroring the subset of
 * {@code net.minecraft.world.inventory.Slot} a menu implementation touches:
 * <ul>
 *   <li>{@link #getSlotIndex()} — {@code Slot.getSlotIndex()}</li>
 *   <li>{@link #getItem()} / {@link #set(MCItemStack)} — {@code Slot.getItem/set}</li>
 *   <li>{@link #getMaxStackSize()} — {@code Slot.getMaxStackSize()}</li>
 *   <li>{@link #hasItem()} — {@code Slot.hasItem()}</li>
 * </ul>
 */
public interface MCSlot {

    /** Index into the menu's slot list; mirrors {@code Slot.getSlotIndex()}. */
    int getSlotIndex();

    /** The stack in this slot; mirrors {@code Slot.getItem()}. */
    MCItemStack getItem();

    /** Replaces the stack in this slot; mirrors {@code Slot.set(ItemStack)}. */
    void set(MCItemStack stack);

    /** The max stack size for this slot; mirrors {@code Slot.getMaxStackSize()}. */
    int getMaxStackSize();

    /** Whether this slot holds a non-empty stack; mirrors {@code Slot.hasItem()}. */
    boolean hasItem();
}
