/*
 * Wraps an entity type and exposes its description id. Equality and hashing are defined through
 * the wrapped class_1299, so wrappers around equal types can serve as map or set keys.
 */
package dev.alrabex.mc.impl.entity;

import dev.alrabex.mcapi.entity.MCEntityType;

/**
 * {@link MCEntityType} 的实现，包装 Minecraft 的 EntityType。
 */
public class MCEntityTypeImpl implements MCEntityType {

    private final net.minecraft.class_1299<?> inner;

    public MCEntityTypeImpl(net.minecraft.class_1299<?> inner) {
        this.inner = inner;
    }

    /**
     * A null type gives null instead of a wrapper around null.
     */
    public static MCEntityTypeImpl fromReal(net.minecraft.class_1299<?> inner) {
        return inner == null ? null
                : new MCEntityTypeImpl(inner);
    }

    public net.minecraft.class_1299<?> inner() {
        return inner;
    }

    @Override
    public String getDescriptionId() {
        return inner.method_5882();
    }

    @Override
    public String toString() {
        // Built from getDescriptionId, so the text shows the description id rather than the inner
        // object's own toString.
        return "MCEntityTypeImpl{" + getDescriptionId() + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MCEntityTypeImpl that)) return false;
        return inner.equals(that.inner);
    }

    @Override
    public int hashCode() {
        return inner.hashCode();
    }
}
