/*
 * Wraps a class_1703 menu behind MCAbstractContainerMenu, forwarding calls and converting between
 * wrapper and underlying types. Player arguments are unwrapped only when they are MCPlayerImpl
 * instances holding a class_1657. For any other MCPlayer, quickMoveStack returns null and
 * stillValid returns false without touching the menu.
 */
package dev.alrabex.mc.impl.container;

import dev.alrabex.mc.impl.item.MCItemStackImpl;
import dev.alrabex.mcapi.container.MCAbstractContainerMenu;
import dev.alrabex.mcapi.container.MCSlot;
import dev.alrabex.mcapi.entity.MCPlayer;
import dev.alrabex.mcapi.item.MCItemStack;

import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;

public class MCAbstractContainerMenuImpl implements MCAbstractContainerMenu {
    private final class_1703 inner;
    public MCAbstractContainerMenuImpl(class_1703 inner) { this.inner = inner; }
    public static MCAbstractContainerMenuImpl fromReal(class_1703 inner) { return inner == null ? null : new MCAbstractContainerMenuImpl(inner); }
    public class_1703 inner() { return inner; }

    @Override public Object getType() { return inner.method_17358(); }
    /**
     * Builds a fresh list on every call, so adding to or removing from it leaves the menu's own
     * slot list unchanged; slots keep the menu's order and each is wrapped through
     * MCSlotImpl.fromReal.
     */
    @Override public java.util.List<MCSlot> slots() {
        java.util.List<MCSlot> result = new java.util.ArrayList<>();
        for (class_1735 slot : inner.field_7761) result.add(MCSlotImpl.fromReal(slot));
        return result;
    }
    @Override public MCItemStack quickMoveStack(MCPlayer player, int slotIndex) {
        // The pattern both type-checks and unwraps; a null player fails the first instanceof and
        // falls through to the null return.
        if (player instanceof dev.alrabex.mc.impl.entity.MCPlayerImpl mp && mp.inner() instanceof class_1657 pl) {
            class_1799 stack = inner.method_7601(pl, slotIndex);
            return MCItemStackImpl.fromReal(stack);
        }
        return null;
    }
    @Override public boolean stillValid(MCPlayer player) {
        if (player instanceof dev.alrabex.mc.impl.entity.MCPlayerImpl mp && mp.inner() instanceof class_1657 pl) {
            return inner.method_7597(pl);
        }
        return false;
    }
}
