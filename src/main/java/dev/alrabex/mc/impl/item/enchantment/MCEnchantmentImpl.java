/*
 * Adapts a class_1887 to MCEnchantment; most methods forward straight to the wrapped object, while
 * the minimum level is fixed and the applicability check tests the argument's type first.
 */
package dev.alrabex.mc.impl.item.enchantment;

import dev.alrabex.mcapi.item.enchantment.MCEnchantment;

import net.minecraft.class_1799;
import net.minecraft.class_1887;

public class MCEnchantmentImpl implements MCEnchantment {
    private final class_1887 inner;

    public MCEnchantmentImpl(class_1887 inner) {
        this.inner = inner;
    }

    public class_1887 inner() { return inner; }

    @Override
    public String getDescriptionId() {
        return inner.method_8184();
    }

    @Override
    public int getMaxLevel() {
        return inner.method_8183();
    }

    @Override
    public int getMinLevel() {
        // Fixed at 1 for every instance rather than read from the wrapped object.
        return 1;
    }

    @Override
    public int getMinCost(int level) {
        return inner.method_8182(level);
    }

    @Override
    public int getMaxCost(int level) {
        return inner.method_20742(level);
    }

    @Override
    public boolean isTreasureOnly() {
        return inner.method_8193();
    }

    @Override
    public boolean isCurse() {
        return inner.method_8195();
    }

    @Override
    public boolean canApply(Object itemStack) {
        // Only a class_1799 is passed on; any other object, or null, fails instanceof and gives
        // false instead of an exception.
        if (itemStack instanceof class_1799 stack) {
            return inner.method_8192(stack);
        }
        return false;
    }
}
