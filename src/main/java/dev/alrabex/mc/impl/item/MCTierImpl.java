/*
 * Exposes a class_1832 as an MCTier, with each numeric getter forwarding to one of its methods.
 */
package dev.alrabex.mc.impl.item;

import dev.alrabex.mcapi.item.MCTier;

import net.minecraft.class_1832;

public class MCTierImpl implements MCTier {
    private final class_1832 inner;

    public MCTierImpl(class_1832 inner) { this.inner = inner; }

    public class_1832 inner() { return inner; }

    @Override public int getLevel() { return inner.method_8024(); }
    @Override public int getUses() { return inner.method_8025(); }
    @Override public float getSpeed() { return inner.method_8027(); }
    @Override public float getAttackDamageBonus() { return inner.method_8028(); }
    @Override public int getEnchantmentValue() { return inner.method_8026(); }
    /**
     * Always null, because no tag is read from the wrapped tier.
     */
    @Override public Object getTag() { return null; }
}
