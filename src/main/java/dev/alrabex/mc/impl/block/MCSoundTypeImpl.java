/*
 * Wraps a block sound type, returning volume and pitch as floats and the five sounds as plain
 * Object values.
 */
package dev.alrabex.mc.impl.block;

import dev.alrabex.mcapi.block.MCSoundType;

import net.minecraft.class_2498;

public class MCSoundTypeImpl implements MCSoundType {
    private final class_2498 inner;

    public MCSoundTypeImpl(class_2498 inner) {
        this.inner = inner;
    }

    /**
     * Null in gives null out. MCBlockImpl and MCBlockStateImpl use this for getSoundType, so a
     * null sound type reaches their callers as null.
     */
    public static MCSoundTypeImpl fromReal(class_2498 inner) {
        return inner == null ? null : new MCSoundTypeImpl(inner);
    }

    public class_2498 inner() { return inner; }

    @Override public float getVolume() { return inner.method_10597(); }
    @Override public float getPitch() { return inner.method_10599(); }
    /**
     * Callers get the native objects typed as Object and must cast them to use them.
     */
    @Override public Object getBreakSound() { return inner.method_10595(); }
    @Override public Object getStepSound() { return inner.method_10594(); }
    @Override public Object getPlaceSound() { return inner.method_10598(); }
    @Override public Object getHitSound() { return inner.method_10596(); }
    @Override public Object getFallSound() { return inner.method_10593(); }
}
