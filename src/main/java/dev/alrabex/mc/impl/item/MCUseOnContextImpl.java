/*
 * Presents a class_1838 as an MCUseOnContext. Each getter converts one value it holds into the
 * matching MC wrapper on every call, without caching.
 */
package dev.alrabex.mc.impl.item;

import dev.alrabex.mc.impl.core.MCBlockPosImpl;
import dev.alrabex.mc.impl.core.MCDirectionImpl;
import dev.alrabex.mc.impl.core.MCVec3Impl;
import dev.alrabex.mc.impl.entity.MCPlayerImpl;
import dev.alrabex.mc.impl.world.MCInteractionHandImpl;
import dev.alrabex.mc.impl.world.MCLevelImpl;
import dev.alrabex.mc.impl.world.phys.MCBlockHitResultImpl;
import dev.alrabex.mcapi.core.MCBlockPos;
import dev.alrabex.mcapi.core.MCDirection;
import dev.alrabex.mcapi.core.MCVec3;
import dev.alrabex.mcapi.entity.MCPlayer;
import dev.alrabex.mcapi.item.MCItemStack;
import dev.alrabex.mcapi.item.MCUseOnContext;
import dev.alrabex.mcapi.world.MCInteractionHand;
import dev.alrabex.mcapi.world.MCLevel;
import dev.alrabex.mcapi.world.phys.MCBlockHitResult;

import net.minecraft.class_1657;
import net.minecraft.class_1838;
import net.minecraft.class_3965;

public class MCUseOnContextImpl implements MCUseOnContext {
    private final class_1838 inner;

    public MCUseOnContextImpl(class_1838 inner) { this.inner = inner; }

    /**
     * Builds a new MCLevelImpl on each call, so two calls return different objects.
     */
    @Override public MCLevel getLevel() { return new MCLevelImpl(inner.method_8045()); }
    /**
     * A null player stays null and is never passed to MCPlayerImpl.fromReal.
     */
    @Override public MCPlayer getPlayer() { class_1657 p = inner.method_8036(); return p == null ? null : MCPlayerImpl.fromReal(p); }
    @Override public MCInteractionHand getHand() { return MCInteractionHandImpl.fromReal(inner.method_20287()); }
    /**
     * Rebuilds a class_3965 from the same three values that getClickLocation, getClickedFace and
     * getClickedPos return, so the hit result agrees with them.
     */
    @Override public MCBlockHitResult getHitResult() { return new MCBlockHitResultImpl(new class_3965(inner.method_17698(), inner.method_8038(), inner.method_8037(), false)); }
    @Override public MCBlockPos getClickedPos() { return MCBlockPosImpl.fromReal(inner.method_8037()); }
    @Override public MCDirection getClickedFace() { return MCDirectionImpl.fromReal(inner.method_8038()); }
    @Override public MCVec3 getClickLocation() { return MCVec3Impl.fromReal(inner.method_17698()); }
    /**
     * An empty stack in hand comes back as null through MCItemStackImpl.fromReal.
     */
    @Override public MCItemStack getItemInHand() { return MCItemStackImpl.fromReal(inner.method_8041()); }
}
