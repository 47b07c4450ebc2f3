/*
 * Converts between the native render shape enum and MCRenderShape, one constant to one constant.
 */
package dev.alrabex.mc.impl.block;

import dev.alrabex.mcapi.block.MCRenderShape;

import net.minecraft.class_2464;

public final class MCRenderShapeImpl {
    private MCRenderShapeImpl() {}

    public static MCRenderShape fromReal(class_2464 shape) {
        // Null maps to INVISIBLE, and toReal maps null to field_11455, the constant that INVISIBLE
        // maps to, so null round-trips to INVISIBLE.
        if (shape == null) return MCRenderShape.INVISIBLE;
        // Neither switch has a default, so a new constant on either side must be mapped before it
        // compiles.
        return switch (shape) {
            case field_11455 -> MCRenderShape.INVISIBLE;
            case field_11456 -> MCRenderShape.ENTITYBLOCK_ANIMATED;
            case field_11458 -> MCRenderShape.MODEL;
        };
    }

    public static class_2464 toReal(MCRenderShape shape) {
        if (shape == null) return class_2464.field_11455;
        return switch (shape) {
            case INVISIBLE -> class_2464.field_11455;
            case ENTITYBLOCK_ANIMATED -> class_2464.field_11456;
            case MODEL -> class_2464.field_11458;
        };
    }
}
