/*
 * Converts display contexts between the enum class_811 and MCItemDisplayContext in both
 * directions.
 */
package dev.alrabex.mc.impl.item;

import dev.alrabex.mcapi.item.MCItemDisplayContext;

import net.minecraft.class_811;

/**
 * Maps between {@link class_811} and {@link MCItemDisplayContext}.
 */
public final class MCItemDisplayContextImpl {
    private MCItemDisplayContextImpl() {}

    public static MCItemDisplayContext fromReal(class_811 ctx) {
        // Null maps to NONE, matching toReal, which maps null to field_4315.
        if (ctx == null) return MCItemDisplayContext.NONE;
        // With no default, the compiler requires every class_811 constant to be listed. The nine
        // pairs mirror toReal, so a round trip returns the input: field_4323 becomes
        // THIRD_PERSON_LEFT_HAND and goes back to field_4323.
        return switch (ctx) {
            case field_4315 -> MCItemDisplayContext.NONE;
            case field_4323 -> MCItemDisplayContext.THIRD_PERSON_LEFT_HAND;
            case field_4320 -> MCItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
            case field_4321 -> MCItemDisplayContext.FIRST_PERSON_LEFT_HAND;
            case field_4322 -> MCItemDisplayContext.FIRST_PERSON_RIGHT_HAND;
            case field_4316 -> MCItemDisplayContext.HEAD;
            case field_4317 -> MCItemDisplayContext.GUI;
            case field_4318 -> MCItemDisplayContext.GROUND;
            case field_4319 -> MCItemDisplayContext.FIXED;
        };
    }

    public static class_811 toReal(MCItemDisplayContext ctx) {
        // Null becomes field_4315, the same constant that NONE maps to.
        if (ctx == null) return class_811.field_4315;
        return switch (ctx) {
            case NONE -> class_811.field_4315;
            case THIRD_PERSON_LEFT_HAND -> class_811.field_4323;
            case THIRD_PERSON_RIGHT_HAND -> class_811.field_4320;
            case FIRST_PERSON_LEFT_HAND -> class_811.field_4321;
            case FIRST_PERSON_RIGHT_HAND -> class_811.field_4322;
            case HEAD -> class_811.field_4316;
            case GUI -> class_811.field_4317;
            case GROUND -> class_811.field_4318;
            case FIXED -> class_811.field_4319;
        };
    }
}
