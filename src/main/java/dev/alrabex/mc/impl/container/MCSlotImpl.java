/*
 * Wraps a class_1735 slot behind MCSlot, forwarding item and stack-size queries. The slot index is
 * read reflectively through a field that is resolved once, when the class loads, and shared by all
 * instances.
 */
package dev.alrabex.mc.impl.container;

import dev.alrabex.mc.impl.item.MCItemStackImpl;
import dev.alrabex.mcapi.container.MCSlot;
import dev.alrabex.mcapi.item.MCItemStack;

import net.minecraft.class_1735;

public class MCSlotImpl implements MCSlot {
    private final class_1735 inner;
    private static final java.lang.reflect.Field SLOT_FIELD = findSlotField();

    /**
     * Both lookups make the field accessible before returning it; if neither name exists, the
     * RuntimeException aborts class initialization, so no MCSlotImpl can then be created.
     */
    private static java.lang.reflect.Field findSlotField() {
        // Try the "slot" field name first, then fall back to "index"
        try {
            java.lang.reflect.Field f = class_1735.class.getDeclaredField("slot");
            f.setAccessible(true);
            return f;
        } catch (Exception e) {
            try {
                java.lang.reflect.Field f = class_1735.class.getDeclaredField("index");
                f.setAccessible(true);
                return f;
            } catch (Exception e2) {
                throw new RuntimeException("Failed to access Slot field", e2);
            }
        }
    }

    public MCSlotImpl(class_1735 inner) { this.inner = inner; }
    public static MCSlotImpl fromReal(class_1735 inner) { return inner == null ? null : new MCSlotImpl(inner); }
    public class_1735 inner() { return inner; }

    @Override public int getSlotIndex() {
        try {
            // getInt needs the field to hold an int or a type that widens to one. Any reflective
            // failure returns 0, which cannot be told apart from a real index of 0.
            return SLOT_FIELD.getInt(inner);
        } catch (Exception e) {
            return 0;
        }
    }
    @Override public MCItemStack getItem() { return MCItemStackImpl.fromReal(inner.method_7677()); }
    /**
     * As in the other wrappers, stack must be an MCItemStackImpl or the cast throws.
     */
    @Override public void set(MCItemStack stack) { inner.method_7673(((MCItemStackImpl) stack).inner()); }
    @Override public int getMaxStackSize() { return inner.method_7675(); }
    @Override public boolean hasItem() { return inner.method_7681(); }
}
