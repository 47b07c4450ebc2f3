/*
 * Wraps a native block state property and passes name, value class and value lookups straight
 * through; MCBlockStateImpl casts API properties to this type.
 */
package dev.alrabex.mc.impl.block;

import dev.alrabex.mcapi.block.MCProperty;

import java.util.Collection;
import java.util.List;

import net.minecraft.class_2769;

@SuppressWarnings("unchecked")
public class MCPropertyImpl<T extends Comparable<T>> implements MCProperty<T> {
    private final class_2769<T> inner;

    public MCPropertyImpl(class_2769<T> inner) {
        this.inner = inner;
    }

    public class_2769<T> inner() { return inner; }

    @Override public String getName() { return inner.method_11899(); }
    @Override public Class<T> getValueClass() { return inner.method_11902(); }
    /**
     * List.copyOf gives an unmodifiable snapshot, so callers cannot change the property's values
     * through it, and it throws if any value is null.
     */
    @Override public Collection<T> getPossibleValues() { return List.copyOf(inner.method_11898()); }

    @Override public String getName(T value) { return inner.method_11901(value); }
    /**
     * An unknown name gives null instead of an empty Optional.
     */
    @Override public T getValue(String name) { return inner.method_11900(name).orElse(null); }
}
