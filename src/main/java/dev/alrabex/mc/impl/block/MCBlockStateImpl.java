/*
 * Wraps a block state, turning API properties back into native ones by casting to MCPropertyImpl,
 * and returns new wrappers for derived states and blocks.
 */
package dev.alrabex.mc.impl.block;

import dev.alrabex.mcapi.block.MCBlock;
import dev.alrabex.mcapi.block.MCBlockState;
import dev.alrabex.mcapi.block.MCProperty;
import dev.alrabex.mcapi.block.MCSoundType;

import net.minecraft.class_2680;
import net.minecraft.class_2769;

public class MCBlockStateImpl implements MCBlockState {
    private final class_2680 inner;

    public MCBlockStateImpl(class_2680 inner) {
        this.inner = inner;
    }

    public static MCBlockStateImpl fromReal(class_2680 inner) {
        return inner == null ? null : new MCBlockStateImpl(inner);
    }
    public class_2680 inner() { return inner; }

    @Override
    public MCBlock getBlock() {
        // Goes through MCBlockImpl.fromReal, so the state of a door yields an MCDoorBlockImpl.
        return MCBlockImpl.fromReal(inner.method_26204());
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(MCProperty<T> property) {
        // The property must be an MCPropertyImpl, or this throws ClassCastException; the unchecked
        // cast relies on the generic type matching.
        class_2769<T> p = ((MCPropertyImpl<T>) property).inner();
        return inner.method_11654(p);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> MCBlockState setValue(MCProperty<T> property, T value) {
        class_2769<T> p = ((MCPropertyImpl<T>) property).inner();
        // This wrapper keeps its final reference to the state it was built with, so the caller
        // must use the returned wrapper.
        class_2680 res = inner.method_11657(p,
                value);
        return MCBlockStateImpl.fromReal(res);
    }

    @Override public boolean isAir() { return inner.method_26215(); }
    @Override public boolean isSolid() { return inner.method_51367(); }
    @Override public MCSoundType getSoundType() { return MCSoundTypeImpl.fromReal(inner.method_26231()); }

    @Override
    public boolean hasProperty(MCProperty<?> property) {
        // The same MCPropertyImpl cast rule as getValue applies.
        return inner.method_28498(((MCPropertyImpl<?>) property).inner());
    }
}
