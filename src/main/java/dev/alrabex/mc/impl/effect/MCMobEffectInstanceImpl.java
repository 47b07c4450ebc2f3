/*
 * A read-only adapter over a class_1293 effect instance. Each getter delegates to the wrapped
 * object, and getEffect wraps the inner effect in a new MCMobEffectImpl on every call.
 */
package dev.alrabex.mc.impl.effect;

import dev.alrabex.mcapi.effect.MCMobEffect;
import dev.alrabex.mcapi.effect.MCMobEffectInstance;

/**
 * {@link MCMobEffectInstance} 的实现，包装 Minecraft 的 MobEffectInstance。
 */
public class MCMobEffectInstanceImpl implements MCMobEffectInstance {
    private final net.minecraft.class_1293 inner;

    public MCMobEffectInstanceImpl(net.minecraft.class_1293 inner) {
        this.inner = inner;
    }

    /**
     * MCLivingEntityImpl.addEffect casts API instances to this class and passes the object
     * returned here to Minecraft.
     */
    public net.minecraft.class_1293 inner() {
        return inner;
    }

    @Override public MCMobEffect getEffect() { return new MCMobEffectImpl(inner.method_5579()); }
    @Override public int getAmplifier() { return inner.method_5578(); }
    @Override public int getDuration() { return inner.method_5584(); }
    @Override public boolean isAmbient() { return inner.method_5591(); }
    @Override public boolean showParticles() { return inner.method_5581(); }
    @Override public boolean showIcon() { return inner.method_5592(); }
}
