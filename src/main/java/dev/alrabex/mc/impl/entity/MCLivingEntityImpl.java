/*
 * Adds health, damage, effect and equipment operations to the entity adapter by delegating to the
 * wrapped class_1309. API arguments are unwrapped by casting them to the matching Impl classes, so
 * only objects made by those adapters can be passed in. Item stacks coming back are converted with
 * MCItemStackImpl.fromReal, and slot iterables are copied into new lists.
 */
package dev.alrabex.mc.impl.entity;

import dev.alrabex.mc.impl.damage.MCDamageSourceImpl;
import dev.alrabex.mc.impl.effect.MCMobEffectImpl;
import dev.alrabex.mc.impl.effect.MCMobEffectInstanceImpl;
import dev.alrabex.mc.impl.item.MCItemStackImpl;
import dev.alrabex.mcapi.damage.MCDamageSource;
import dev.alrabex.mcapi.effect.MCMobEffect;
import dev.alrabex.mcapi.effect.MCMobEffectInstance;
import dev.alrabex.mcapi.entity.MCEquipmentSlot;
import dev.alrabex.mcapi.entity.MCLivingEntity;
import dev.alrabex.mcapi.entity.attributes.MCAttribute;
import dev.alrabex.mcapi.entity.attributes.MCAttributeInstance;
import dev.alrabex.mcapi.item.MCItemStack;

/**
 * {@link MCLivingEntity} 的实现，包装 Minecraft 的 LivingEntity。
 */
public class MCLivingEntityImpl extends MCEntityImpl implements MCLivingEntity {

    /**
     * A second, more narrowly typed reference to the same object the superclass holds, so
     * living-entity methods can be called without casting.
     */
    private final net.minecraft.class_1309 inner;

    public MCLivingEntityImpl(net.minecraft.class_1309 inner) {
        super(inner);
        this.inner = inner;
    }

    @Override
    public float getHealth() { return inner.method_6032(); }

    @Override
    public void setHealth(float health) { inner.method_6033(health); }

    @Override
    public float getMaxHealth() { return inner.method_6063(); }

    @Override
    public float getArmorValue() { return inner.method_6096(); }

    @Override
    public boolean hurt(MCDamageSource source, float amount) {
        // Throws ClassCastException if source is any MCDamageSource other than an
        // MCDamageSourceImpl.
        return inner.method_5643(((MCDamageSourceImpl) source).inner(), amount);
    }

    @Override
    public boolean addEffect(MCMobEffectInstance effect) {
        return inner.method_6092(((MCMobEffectInstanceImpl) effect).inner());
    }

    @Override
    public boolean removeEffect(MCMobEffect effect) {
        net.minecraft.class_1291 mcEffect = ((MCMobEffectImpl) effect).inner();
        // The result of method_6112 only serves as a presence test. Removal itself goes through
        // method_6016, and the return value reports whether an instance existed beforehand.
        net.minecraft.class_1293 instance = inner.method_6112(mcEffect);
        if (instance != null) {
            inner.method_6016(mcEffect);
            return true;
        }
        return false;
    }

    @Override
    public boolean hasEffect(MCMobEffect effect) {
        return inner.method_6059(((MCMobEffectImpl) effect).inner());
    }

    @Override
    public boolean removeAllEffects() {
        // Returns true whatever method_6012 did, so callers cannot tell whether any effect was
        // actually present.
        inner.method_6012();
        return true;
    }

    @Override
    public MCItemStack getMainHandItem() {
        return MCItemStackImpl.fromReal(inner.method_6047());
    }

    @Override
    public MCItemStack getOffhandItem() {
        return MCItemStackImpl.fromReal(inner.method_6079());
    }

    @Override
    public MCItemStack getItemBySlot(MCEquipmentSlot slot) {
        return null;
    }

    @Override
    public MCAttributeInstance getAttribute(MCAttribute attribute) {
        return null;
    }

    @Override
    public Iterable<MCItemStack> getArmorSlots() {
        // Each call builds a new ArrayList. Adding or removing list elements does not change the
        // entity's slots, and the list does not track later changes in the number or order of
        // slots.
        java.util.List<MCItemStack> list = new java.util.ArrayList<>();
        for (net.minecraft.class_1799 stack : inner.method_5661()) {
            list.add(MCItemStackImpl.fromReal(stack));
        }
        return list;
    }

    @Override
    public Iterable<MCItemStack> getAllSlots() {
        java.util.List<MCItemStack> list = new java.util.ArrayList<>();
        // Uses the same copy-into-a-new-list approach as getArmorSlots, over the iterable from
        // method_5743.
        for (net.minecraft.class_1799 stack : inner.method_5743()) {
            list.add(MCItemStackImpl.fromReal(stack));
        }
        return list;
    }
}
