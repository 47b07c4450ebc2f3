/*
 * Adapts a class_2168 to the MCCommandSourceStack interface by holding it and forwarding each
 * query to it, wrapping results in this package's wrapper types. Callers build one through
 * fromReal, which passes null through, and can get the wrapped object back with inner(). getPlayer
 * and getEntity both read the same source entity and differ only in which entities they accept.
 */
package dev.alrabex.mc.impl.command;

import dev.alrabex.mc.impl.core.MCVec3Impl;
import dev.alrabex.mc.impl.entity.MCEntityImpl;
import dev.alrabex.mc.impl.entity.MCPlayerImpl;
import dev.alrabex.mc.impl.world.MCLevelImpl;
import dev.alrabex.mcapi.command.MCCommandSourceStack;
import dev.alrabex.mcapi.core.MCVec3;
import dev.alrabex.mcapi.entity.MCEntity;
import dev.alrabex.mcapi.entity.MCPlayer;
import dev.alrabex.mcapi.world.MCLevel;

import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_3222;

public class MCCommandSourceStackImpl implements MCCommandSourceStack {
    private final class_2168 inner;
    public MCCommandSourceStackImpl(class_2168 inner) { this.inner = inner; }
    /**
     * Returns null rather than a wrapper around null, so it can be applied directly to values that
     * may be absent.
     */
    public static MCCommandSourceStackImpl fromReal(class_2168 inner) { return inner == null ? null : new MCCommandSourceStackImpl(inner); }
    public class_2168 inner() { return inner; }

    /**
     * A new level wrapper is built on each call, so two calls give distinct objects around the
     * same level.
     */
    @Override public MCLevel getLevel() { return new MCLevelImpl(inner.method_9225()); }
    @Override public MCPlayer getPlayer() {
        class_1297 entity = inner.method_9228();
        // A null entity, or one that is not a class_3222, yields null here, whereas getEntity
        // wraps any non-null entity.
        if (entity instanceof class_3222 player) return MCPlayerImpl.fromReal(player);
        return null;
    }
    @Override public MCEntity getEntity() {
        class_1297 entity = inner.method_9228();
        if (entity != null) return new MCEntityImpl(entity);
        return null;
    }
    @Override public MCVec3 getPosition() { return MCVec3Impl.fromReal(inner.method_9222()); }
    @Override public boolean hasPermission(int level) { return inner.method_9259(level); }
    @Override public Object getDisplayName() { return inner.method_9223(); }
}
