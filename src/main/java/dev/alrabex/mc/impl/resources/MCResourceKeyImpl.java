/*
 * Wraps a class_5321 key and exposes its location, read through method_29177 and converted by
 * MCResourceLocationImpl.fromReal.
 */
package dev.alrabex.mc.impl.resources;

import dev.alrabex.mc.impl.core.MCResourceLocationImpl;
import dev.alrabex.mcapi.core.MCResourceLocation;
import dev.alrabex.mcapi.resources.MCResourceKey;

import net.minecraft.class_5321;

public class MCResourceKeyImpl<T> implements MCResourceKey<T> {
    private final class_5321<T> inner;

    public MCResourceKeyImpl(class_5321<T> inner) {
        this.inner = inner;
    }

    public static <T> MCResourceKeyImpl<T> fromReal(class_5321<T> inner) {
        return inner == null ? null : new MCResourceKeyImpl<>(inner);
    }

    public class_5321<T> inner() {
        return inner;
    }

    /**
     * Always returns null and reads nothing from the wrapped key.
     */
    @Override
    public T getRegistryKey() { return null; }

    /**
     * inner is dereferenced here, so a wrapper built through the public constructor with null
     * fails on this call. fromReal never builds such a wrapper.
     */
    @Override
    public MCResourceLocation location() {
        return MCResourceLocationImpl.fromReal(inner.method_29177());
    }
}
