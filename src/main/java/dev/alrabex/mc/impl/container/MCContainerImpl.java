/*
 * Wraps a class_1263 inventory behind MCContainer, forwarding size, item access, clearing and
 * validity checks, and converting item stacks between wrapper and underlying forms. getItems
 * builds a snapshot list by reading every slot in turn.
 */
package dev.alrabex.mc.impl.container;

import dev.alrabex.mc.impl.item.MCItemStackImpl;
import dev.alrabex.mcapi.container.MCContainer;
import dev.alrabex.mcapi.entity.MCPlayer;
import dev.alrabex.mcapi.item.MCItemStack;

import net.minecraft.class_1263;
import net.minecraft.class_1657;

public class MCContainerImpl implements MCContainer {
    private final class_1263 inner;
    public MCContainerImpl(class_1263 inner) { this.inner = inner; }
    public static MCContainerImpl fromReal(class_1263 inner) { return inner == null ? null : new MCContainerImpl(inner); }
    public class_1263 inner() { return inner; }

    @Override public int getContainerSize() { return inner.method_5439(); }
    @Override public MCItemStack getItem(int slot) { return MCItemStackImpl.fromReal(inner.method_5438(slot)); }
    /**
     * The cast requires stack to be an MCItemStackImpl; any other MCItemStack implementation
     * throws ClassCastException, and a null stack throws NullPointerException when inner() is
     * called.
     */
    @Override public void setItem(int slot, MCItemStack stack) { inner.method_5447(slot, ((MCItemStackImpl) stack).inner()); }
    @Override public void clearContent() { inner.method_5448(); }
    @Override public boolean stillValid(MCPlayer player) {
        // Players that are not MCPlayerImpl wrappers over a class_1657 are reported as not valid.
        if (player instanceof dev.alrabex.mc.impl.entity.MCPlayerImpl mp && mp.inner() instanceof class_1657 pl) {
            return inner.method_5443(pl);
        }
        return false;
    }
    @Override public java.util.List<MCItemStack> getItems() {
        java.util.List<MCItemStack> result = new java.util.ArrayList<>();
        // The size is read again on each pass, and the list gets one entry per slot index; for
        // example, a size of 27 yields 27 entries for indices 0 to 26.
        for (int i = 0; i < inner.method_5439(); i++) {
            result.add(MCItemStackImpl.fromReal(inner.method_5438(i)));
        }
        return result;
    }
}
