/*
 * Adapts a class_243 vector to MCVec3, with x, y and z reading three fields of the wrapped object
 * directly. Equality holds only between two adapters whose wrapped objects are equal, so a vector
 * made by MCVec3.of never equals one of these.
 */
package dev.alrabex.mc.impl.core;

import dev.alrabex.mcapi.core.MCVec3;

import net.minecraft.class_243;

public final class MCVec3Impl implements MCVec3 {
    private final class_243 inner;

    public MCVec3Impl(class_243 inner) { this.inner = inner; }
    /**
     * Null in, null out.
     */
    public static MCVec3Impl fromReal(class_243 inner) { return inner == null ? null : new MCVec3Impl(inner); }
    public class_243 inner() { return inner; }

    @Override public double x() { return inner.field_1352; }
    @Override public double y() { return inner.field_1351; }
    @Override public double z() { return inner.field_1350; }

    @Override public String toString() { return "MCVec3{x=" + x() + ", y=" + y() + ", z=" + z() + "}"; }

    /**
     * Equality and hash both delegate to inner, as in MCComponentImpl.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof MCVec3Impl that) return this.inner.equals(that.inner);
        return false;
    }

    @Override
    public int hashCode() { return inner.hashCode(); }
}
