/*
 * Adapts a wrapped class_2586 to the MCBlockEntity interface by forwarding each call to it and
 * wrapping what comes back in the matching Impl adapters. Instances are made through fromReal or
 * the constructor, and inner() hands the wrapped object back to other Impl classes that need the
 * native form.
 */
package dev.alrabex.mc.impl.block.entity;

import dev.alrabex.mc.impl.block.MCBlockStateImpl;
import dev.alrabex.mc.impl.core.MCBlockPosImpl;
import dev.alrabex.mc.impl.nbt.MCCompoundTagImpl;
import dev.alrabex.mcapi.block.MCBlockState;
import dev.alrabex.mcapi.block.entity.MCBlockEntity;
import dev.alrabex.mcapi.core.MCBlockPos;
import dev.alrabex.mcapi.nbt.MCCompoundTag;

import net.minecraft.class_2586;

public class MCBlockEntityImpl implements MCBlockEntity {
    private final class_2586 inner;

    public MCBlockEntityImpl(class_2586 inner) {
        this.inner = inner;
    }

    /**
     * A null input gives null rather than a wrapper, so callers can pass a lookup that found
     * nothing straight through.
     */
    public static MCBlockEntityImpl fromReal(class_2586 inner) {
        return inner == null ? null : new MCBlockEntityImpl(inner);
    }

    public class_2586 inner() {
        return inner;
    }

    @Override
    public MCBlockPos getBlockPos() {
        return MCBlockPosImpl.fromReal(inner.method_11016());
    }

    @Override
    public MCBlockState getBlockState() {
        return MCBlockStateImpl.fromReal(inner.method_11010());
    }

    @Override
    public MCCompoundTag saveWithFullMetadata() {
        return MCCompoundTagImpl.fromReal(inner.method_38242());
    }

    /**
     * The tag must be an MCCompoundTagImpl, because the cast unwraps it to its native form; any
     * other MCCompoundTag implementation makes this throw ClassCastException.
     */
    @Override
    public void load(MCCompoundTag tag) {
        inner.method_11014(((MCCompoundTagImpl) tag).inner());
    }

    @Override
    public void setChanged() {
        inner.method_5431();
    }
}
