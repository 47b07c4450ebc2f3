/*
 * Adapts a class_238 box to MCAABB. Each corner accessor reads one field of the wrapped object,
 * and inflate wraps the box that method_1014 returns in a new adapter. The wrapper keeps no state
 * of its own besides inner.
 */
package dev.alrabex.mc.impl.core;

import dev.alrabex.mcapi.core.MCAABB;

import net.minecraft.class_238;

public final class MCAABBImpl implements MCAABB {
    private final class_238 inner;

    public MCAABBImpl(class_238 inner) { this.inner = inner; }
    /**
     * Maps null to null rather than to a wrapper around null, so a missing box stays missing.
     */
    public static MCAABB fromReal(class_238 inner) { return inner == null ? null : new MCAABBImpl(inner); }
    public class_238 inner() { return inner; }

    @Override public double minX() { return inner.field_1323; }
    @Override public double minY() { return inner.field_1322; }
    @Override public double minZ() { return inner.field_1321; }
    @Override public double maxX() { return inner.field_1320; }
    @Override public double maxY() { return inner.field_1325; }
    @Override public double maxZ() { return inner.field_1324; }

    /**
     * Returns a new wrapper around the grown box; this one is left unchanged.
     */
    @Override public MCAABB inflate(double amount) { return fromReal(inner.method_1014(amount)); }

    @Override
    public String toString() {
        // Prints the min corner, then the max corner, using the accessor values.
        return "MCAABB{min=(" + minX() + ", " + minY() + ", " + minZ() + "), max=(" + maxX() + ", " + maxY() + ", " + maxZ() + ")}";
    }
}
