/*
 * Adapts a class_3965 to the MCBlockHitResult interface: the superclass keeps the same object for
 * the shared type query, and this class converts its position, direction and location through the
 * core Impl fromReal factories on each call.
 */
package dev.alrabex.mc.impl.world.phys;

import dev.alrabex.mc.impl.core.MCBlockPosImpl;
import dev.alrabex.mc.impl.core.MCDirectionImpl;
import dev.alrabex.mc.impl.core.MCVec3Impl;
import dev.alrabex.mcapi.core.MCBlockPos;
import dev.alrabex.mcapi.core.MCDirection;
import dev.alrabex.mcapi.core.MCVec3;
import dev.alrabex.mcapi.world.phys.MCBlockHitResult;

import net.minecraft.class_3965;

public class MCBlockHitResultImpl extends MCHitResultImpl implements MCBlockHitResult {
    /**
     * Same object the superclass holds, kept under its narrower type so the accessors need no
     * cast.
     */
    private final class_3965 inner;

    public MCBlockHitResultImpl(class_3965 inner) {
        super(inner);
        this.inner = inner;
    }

    @Override
    public MCBlockPos getBlockPos() {
        return MCBlockPosImpl.fromReal(this.inner.method_17777());
    }

    @Override
    public MCDirection getDirection() {
        return MCDirectionImpl.fromReal(this.inner.method_17780());
    }

    @Override
    public MCVec3 getLocation() {
        return MCVec3Impl.fromReal(this.inner.method_17784());
    }
}
