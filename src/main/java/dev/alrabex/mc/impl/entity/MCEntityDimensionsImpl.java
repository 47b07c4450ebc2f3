/*
 * Wraps entity dimensions. Width and height come from two float fields of the inner object and are
 * used to build a bounding box centred horizontally on a given position. Equality and hashing
 * delegate to the inner object, so two wrappers around equal inner values compare equal.
 */
package dev.alrabex.mc.impl.entity;

import dev.alrabex.mc.impl.core.MCAABBImpl;
import dev.alrabex.mcapi.entity.MCEntityDimensions;

/**
 * {@link MCEntityDimensions} 的实现，包装 Minecraft 的 EntityDimensions。
 */
public class MCEntityDimensionsImpl implements MCEntityDimensions {

    private final net.minecraft.class_4048 inner;

    public MCEntityDimensionsImpl(net.minecraft.class_4048 inner) {
        this.inner = inner;
    }

    /**
     * A null input gives a null result, whereas the constructor stores whatever it is given.
     */
    public static MCEntityDimensionsImpl fromReal(net.minecraft.class_4048 inner) {
        return inner == null ? null
                : new MCEntityDimensionsImpl(inner);
    }

    @Override
    public float width() {
        return inner.field_18067;
    }

    @Override
    public float height() {
        return inner.field_18068;
    }

    @Override
    public dev.alrabex.mcapi.core.MCAABB makeBoundingBox(dev.alrabex.mcapi.core.MCVec3 pos) {
        // The box reaches half the width on each side of x and z and rises from y by the full
        // height. For example, width 0.6 and height 1.8 at (10, 64, 10) give a box from (9.7, 64,
        // 9.7) to (10.3, 65.8, 10.3).
        net.minecraft.class_238 bb = new net.minecraft.class_238(
                pos.x() - inner.field_18067 / 2.0, pos.y(), pos.z() - inner.field_18067 / 2.0,
                pos.x() + inner.field_18067 / 2.0, pos.y() + inner.field_18068, pos.z() + inner.field_18067 / 2.0);
        return MCAABBImpl.fromReal(bb);
    }

    @Override
    public String toString() {
        return "MCEntityDimensionsImpl{width=" + width() + ", height=" + height() + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another MCEntityDimensionsImpl can be equal. A wrapper compared with any other
        // MCEntityDimensions implementation returns false.
        if (!(o instanceof MCEntityDimensionsImpl that)) return false;
        return inner.equals(that.inner);
    }

    @Override
    public int hashCode() {
        return inner.hashCode();
    }
}
