/*
 * Gives each class_2350 constant one shared MCDirectionImpl, registered in CACHE as the six
 * constants are built and looked up by fromReal. getOpposite goes back through fromReal, so it
 * returns the cached instance rather than a new object.
 */
package dev.alrabex.mc.impl.core;

import dev.alrabex.mcapi.core.MCDirection;

import net.minecraft.class_2350;

public final class MCDirectionImpl implements MCDirection {
    /**
     * Declared ahead of the constants because their constructors write into it during static
     * initialization.
     */
    private static final java.util.EnumMap<class_2350, MCDirectionImpl> CACHE = new java.util.EnumMap<>(class_2350.class);

    public static final MCDirectionImpl NORTH = new MCDirectionImpl(class_2350.field_11043);
    public static final MCDirectionImpl SOUTH = new MCDirectionImpl(class_2350.field_11035);
    public static final MCDirectionImpl EAST = new MCDirectionImpl(class_2350.field_11034);
    public static final MCDirectionImpl WEST = new MCDirectionImpl(class_2350.field_11039);
    public static final MCDirectionImpl UP = new MCDirectionImpl(class_2350.field_11036);
    public static final MCDirectionImpl DOWN = new MCDirectionImpl(class_2350.field_11033);

    private final class_2350 inner;
    private MCDirectionImpl(class_2350 inner) { this.inner = inner; CACHE.put(inner, this); }
    public static MCDirectionImpl fromReal(class_2350 inner) {
        if (inner == null) return null;
        return CACHE.computeIfAbsent(inner, MCDirectionImpl::new);
    }
    @Override public String getName() { return inner.method_10151(); }
    /**
     * Routing through fromReal preserves identity: repeated calls on one direction return the same
     * instance.
     */
    @Override public MCDirection getOpposite() { return fromReal(inner.method_10153()); }
    /**
     * For example, a name of "up" would print as "MCDirection.UP".
     */
    @Override public String toString() { return "MCDirection." + inner.method_10151().toUpperCase(); }
}
