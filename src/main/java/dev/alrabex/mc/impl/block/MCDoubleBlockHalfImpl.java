/*
 * Converts between the native double-block half enum and MCDoubleBlockHalf in both directions.
 */
package dev.alrabex.mc.impl.block;

import dev.alrabex.mcapi.block.MCDoubleBlockHalf;

import net.minecraft.class_2756;

public final class MCDoubleBlockHalfImpl {
    private MCDoubleBlockHalfImpl() {}

    public static MCDoubleBlockHalf fromReal(class_2756 half) {
        // Null maps to LOWER in both directions, so toReal(fromReal(null)) gives field_12607 and
        // never null.
        if (half == null) return MCDoubleBlockHalf.LOWER;
        // Both switch expressions have no default, so a new constant on either side will not
        // compile until it is mapped.
        return switch (half) {
            case field_12609 -> MCDoubleBlockHalf.UPPER;
            case field_12607 -> MCDoubleBlockHalf.LOWER;
        };
    }

    public static class_2756 toReal(MCDoubleBlockHalf half) {
        if (half == null) return class_2756.field_12607;
        return switch (half) {
            case UPPER -> class_2756.field_12609;
            case LOWER -> class_2756.field_12607;
        };
    }
}
