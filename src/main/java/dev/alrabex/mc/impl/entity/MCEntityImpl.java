/*
 * The base adapter for entities, where each MCEntity call delegates to the wrapped class_1297. On
 * reads, Minecraft vectors, boxes and block positions are converted to API objects through the
 * fromReal helpers. On writes, a new class_243 is built from the API vector. Subclasses share the
 * protected inner field and cast it to narrower types; no other state is kept, so every getter
 * reads live values.
 */
package dev.alrabex.mc.impl.entity;

import dev.alrabex.mc.impl.core.MCAABBImpl;
import dev.alrabex.mc.impl.core.MCBlockPosImpl;
import dev.alrabex.mc.impl.core.MCVec3Impl;
import dev.alrabex.mc.impl.world.MCLevelImpl;
import dev.alrabex.mcapi.core.MCBlockPos;
import dev.alrabex.mcapi.core.MCVec3;
import dev.alrabex.mcapi.entity.MCEntity;
import dev.alrabex.mcapi.world.MCLevel;

/**
 * {@link MCEntity} 的实现，包装 Minecraft 的 Entity。
 */
public class MCEntityImpl implements MCEntity {

    /** 包装的 Minecraft 实体 */
    protected final net.minecraft.class_1297 inner;

    public MCEntityImpl(net.minecraft.class_1297 inner) {
        this.inner = inner;
    }

    public net.minecraft.class_1297 inner() {
        return inner;
    }

    @Override
    public double getX() { return inner.method_23317(); }

    @Override
    public double getY() { return inner.method_23318(); }

    @Override
    public double getZ() { return inner.method_23321(); }

    @Override
    public MCVec3 position() {
        net.minecraft.class_243 p = inner.method_19538();
        return MCVec3Impl.fromReal(p);
    }

    @Override
    public MCVec3 getDeltaMovement() {
        return MCVec3Impl.fromReal(inner.method_18798());
    }

    @Override
    public void setDeltaMovement(MCVec3 v) {
        // The three components are copied into a new class_243, so v may be any MCVec3
        // implementation, not only MCVec3Impl.
        inner.method_18799(new net.minecraft.class_243(v.x(), v.y(), v.z()));
    }

    @Override
    public dev.alrabex.mcapi.core.MCAABB getBoundingBox() {
        net.minecraft.class_238 bb = inner.method_5829();
        return MCAABBImpl.fromReal(bb);
    }

    @Override
    public int getId() { return inner.method_5628(); }

    @Override
    public java.util.UUID getUUID() { return inner.method_5667(); }

    @Override
    public MCBlockPos blockPosition() {
        return MCBlockPosImpl.fromReal(inner.method_24515());
    }

    @Override
    public MCLevel level() {
        // A new MCLevelImpl is created on every call rather than cached, so repeated calls return
        // different wrapper objects.
        return new MCLevelImpl(inner.method_37908());
    }

    @Override
    public void setYRot(float yRot) { inner.method_36456(yRot); }

    @Override
    public void setXRot(float xRot) { inner.method_36457(xRot); }

    @Override
    public float getYRot() { return inner.method_36454(); }

    @Override
    public float getXRot() { return inner.method_36455(); }

    @Override
    public boolean isAlive() { return inner.method_5805(); }
}
