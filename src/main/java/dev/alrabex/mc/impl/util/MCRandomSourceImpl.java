/*
 * Adapts a game random source to MCRandomSource. No state is kept here; every draw goes to the
 * wrapped generator, so draws through the wrapper and draws made directly on the wrapped object
 * use the same generator. Instances come either from wrapping an existing generator with fromReal
 * or the constructor, or from create, which builds a fresh generator from a seed.
 */
package dev.alrabex.mc.impl.util;

import dev.alrabex.mcapi.util.MCRandomSource;

import net.minecraft.class_5819;

/**
 * Implementation of {@link MCRandomSource} wrapping a
 * {@link net.minecraft.world.level.random.RandomSource}.
 */
public class MCRandomSourceImpl implements MCRandomSource {

    private final class_5819 inner;

    public MCRandomSourceImpl(class_5819 inner) {
        this.inner = inner;
    }

    public static MCRandomSourceImpl fromReal(class_5819 inner) {
        return inner == null ? null : new MCRandomSourceImpl(inner);
    }

    public class_5819 inner() {
        return inner;
    }

    /**
     * The bound is passed through unchecked, so how a zero or negative bound is handled is up to
     * the wrapped generator.
     */
    @Override
    public int nextInt(int bound) {
        return inner.method_43048(bound);
    }

    @Override
    public double nextDouble() {
        return inner.method_43058();
    }

    @Override
    public float nextFloat() {
        return inner.method_43057();
    }

    @Override
    public long nextLong() {
        return inner.method_43055();
    }

    @Override
    public boolean nextBoolean() {
        return inner.method_43056();
    }

    /**
     * Create a new random source with the given seed.
     */
    public static MCRandomSource create(long seed) {
        // Returns the interface type, and unlike fromReal it never returns null.
        return new MCRandomSourceImpl(class_5819.method_43049(seed));
    }
}
