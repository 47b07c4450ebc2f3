/*
 * Adapts a class_2960 identifier to MCResourceLocation, reading namespace and path from the
 * wrapped object. Equality takes one of two paths: two adapters compare their wrapped objects
 * directly, while any other MCResourceLocation is compared part by part.
 */
package dev.alrabex.mc.impl.core;

import dev.alrabex.mcapi.core.MCResourceLocation;

import net.minecraft.class_2960;

public final class MCResourceLocationImpl implements MCResourceLocation {
    private final class_2960 inner;

    public MCResourceLocationImpl(class_2960 inner) { this.inner = inner; }
    public static MCResourceLocationImpl fromReal(class_2960 inner) { return inner == null ? null : new MCResourceLocationImpl(inner); }
    public class_2960 inner() { return inner; }

    @Override public String getNamespace() { return inner.method_12836(); }
    @Override public String getPath() { return inner.method_12832(); }

    /**
     * Built from the two parts, e.g. "minecraft:stone".
     */
    @Override public String toString() { return getNamespace() + ":" + getPath(); }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof MCResourceLocationImpl that) return this.inner.equals(that.inner);
        // For other implementations, both namespace and path must match as strings.
        return o instanceof MCResourceLocation that && getNamespace().equals(that.getNamespace()) && getPath().equals(that.getPath());
    }

    @Override
    public int hashCode() { return inner.hashCode(); }
}
