/*
 * Builds and wraps a class_3959 from API values. create maps each MCClipContext enum to a
 * class_3959 constant and builds the inner object. The chosen enums are stored alongside it, so
 * the two getters for them return exactly what was passed in, while getFrom and getTo read back
 * from the inner object.
 */
package dev.alrabex.mc.impl.world.phys;

import dev.alrabex.mc.impl.core.MCVec3Impl;
import dev.alrabex.mcapi.core.MCVec3;
import dev.alrabex.mcapi.world.phys.MCClipContext;

import net.minecraft.class_243;
import net.minecraft.class_3959;

public class MCClipContextImpl implements MCClipContext {
    private final class_3959 inner;
    /**
     * Kept beside inner so the getters never need to map class_3959 constants back to API enums.
     */
    private final CollisionBlock block;
    private final Fluid fluid;

    public MCClipContextImpl(class_3959 inner, CollisionBlock block, Fluid fluid) {
        this.inner = inner;
        this.block = block;
        this.fluid = fluid;
    }

    public class_3959 inner() {
        return this.inner;
    }

    /**
     * A null block or fluid makes its switch throw NullPointerException before anything is built.
     */
    public static MCClipContext create(MCVec3 from, MCVec3 to, CollisionBlock block, Fluid fluid) {
        class_243 start = new class_243(from.x(), from.y(), from.z());
        class_243 end = new class_243(to.x(), to.y(), to.z());
        // An exhaustive switch with no default, so a new CollisionBlock constant fails to compile
        // until it is mapped here.
        class_3959.class_3960 blockShape = switch (block) {
            case COLLIDER -> class_3959.class_3960.field_17558;
            case VISUAL -> class_3959.class_3960.field_23142;
            case FALLDAMAGE -> class_3959.class_3960.field_36337;
        };
        class_3959.class_242 fluidFlag = switch (fluid) {
            case NONE -> class_3959.class_242.field_1348;
            case SOURCE_ONLY -> class_3959.class_242.field_1345;
            case ANY -> class_3959.class_242.field_1347;
        };
        // No entity context is attached to the clip
        return new MCClipContextImpl(new class_3959(start, end, blockShape, fluidFlag, null), block, fluid);
    }

    @Override
    public MCVec3 getFrom() {
        return MCVec3Impl.fromReal(this.inner.method_17750());
    }

    @Override
    public MCVec3 getTo() {
        return MCVec3Impl.fromReal(this.inner.method_17747());
    }

    @Override
    public MCClipContext.CollisionBlock getCollisionBlock() {
        return this.block;
    }

    @Override
    public MCClipContext.Fluid getFluid() {
        return this.fluid;
    }
}
