/*
 * A thin adapter that forwards each MCMobEffect query straight to the wrapped class_1291 and keeps
 * no state of its own.
 */
package dev.alrabex.mc.impl.effect;

import dev.alrabex.mcapi.effect.MCMobEffect;

/**
 * {@link MCMobEffect} 的实现，包装 Minecraft 的 MobEffect。
 */
public class MCMobEffectImpl implements MCMobEffect {
    private final net.minecraft.class_1291 inner;

    public MCMobEffectImpl(net.minecraft.class_1291 inner) {
        this.inner = inner;
    }

    /**
     * MCLivingEntityImpl unwraps API effects by casting them to this class and calling this
     * method.
     */
    public net.minecraft.class_1291 inner() {
        return inner;
    }

    @Override public String getDescriptionId() { return inner.method_5567(); }
    @Override public int getColor() { return inner.method_5556(); }
    @Override public boolean isBeneficial() { return inner.method_5573(); }
}
