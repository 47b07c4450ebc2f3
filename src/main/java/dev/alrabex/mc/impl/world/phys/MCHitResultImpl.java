/*
 * Wraps a class_239 and reports its type. fromReal picks the most specific wrapper, and the block
 * and entity subclasses add their own accessors on top of getType.
 */
package dev.alrabex.mc.impl.world.phys;

import dev.alrabex.mcapi.world.phys.MCHitResult;

import net.minecraft.class_239;
import net.minecraft.class_3965;
import net.minecraft.class_3966;

public class MCHitResultImpl implements MCHitResult {
    private final class_239 inner;

    public MCHitResultImpl(class_239 inner) {
        this.inner = inner;
    }

    public class_239 inner() {
        return this.inner;
    }

    /**
     * Returns null for null input instead of a wrapper.
     */
    public static MCHitResult fromReal(class_239 hit) {
        if (hit == null) {
            return null;
        }
        // Misses are wrapped as plain results even if they are block or entity hit instances
        if (hit.method_17783() == class_239.class_240.field_1333) {
            return new MCHitResultImpl(hit);
        }
        // The miss check runs first, so only non-miss hits reach these instanceof branches; a hit
        // of neither subtype falls through to the plain wrapper.
        if (hit instanceof class_3965 blockHit) {
            return new MCBlockHitResultImpl(blockHit);
        }
        if (hit instanceof class_3966 entityHit) {
            return new MCEntityHitResultImpl(entityHit);
        }
        return new MCHitResultImpl(hit);
    }

    @Override
    public MCHitResult.Type getType() {
        // Each of the three class_239.class_240 constants maps to one Type, with no default
        // branch.
        return switch (this.inner.method_17783()) {
            case field_1333 -> MCHitResult.Type.MISS;
            case field_1332 -> MCHitResult.Type.BLOCK;
            case field_1331 -> MCHitResult.Type.ENTITY;
        };
    }
}
