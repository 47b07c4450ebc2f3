/*
 * Converts between the game's interaction result enum and MCInteractionResult over five paired
 * constants. PASS is the fallback when converting from the game, both for null and, through the
 * default arm, for any other constant; the opposite direction lists all five and maps null to
 * field_5811, the constant paired with PASS.
 */
package dev.alrabex.mc.impl.world;

import dev.alrabex.mcapi.world.MCInteractionResult;

import net.minecraft.class_1269;

/**
 * Conversion helpers for {@link MCInteractionResult} and
 * {@link net.minecraft.world.InteractionResult}.
 */
public final class MCInteractionResultImpl {

    private MCInteractionResultImpl() {
    }

    public static MCInteractionResult fromReal(class_1269 result) {
        // The default arm reports any unlisted game result as PASS, so a caller cannot tell it
        // from a real pass.
        return result == null ? MCInteractionResult.PASS : switch (result) {
            case field_5812 -> MCInteractionResult.SUCCESS;
            case field_21466 -> MCInteractionResult.CONSUME;
            case field_33562 -> MCInteractionResult.CONSUME_PARTIAL;
            case field_5811 -> MCInteractionResult.PASS;
            case field_5814 -> MCInteractionResult.FAIL;
            default -> MCInteractionResult.PASS;
        };
    }

    public static class_1269 toReal(MCInteractionResult result) {
        // Round-trip example: CONSUME_PARTIAL becomes field_33562 here, and fromReal turns
        // field_33562 back into CONSUME_PARTIAL.
        return result == null ? class_1269.field_5811 : switch (result) {
            case SUCCESS -> class_1269.field_5812;
            case CONSUME -> class_1269.field_21466;
            case CONSUME_PARTIAL -> class_1269.field_33562;
            case PASS -> class_1269.field_5811;
            case FAIL -> class_1269.field_5814;
        };
    }
}
