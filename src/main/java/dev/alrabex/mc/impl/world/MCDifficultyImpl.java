/*
 * Converts between the game's difficulty enum and MCDifficulty. Four constants are paired one to
 * one, and the two directions differ in how they treat unexpected input.
 */
package dev.alrabex.mc.impl.world;

import dev.alrabex.mcapi.world.MCDifficulty;

import net.minecraft.class_1267;

/**
 * Conversion helpers for {@link MCDifficulty} and
 * {@link net.minecraft.world.Difficulty}.
 */
public final class MCDifficultyImpl {

    private MCDifficultyImpl() {
    }

    public static MCDifficulty fromReal(class_1267 diff) {
        // Null, and through the default arm any game constant outside the four listed, maps to
        // PEACEFUL, so this direction never throws.
        return diff == null ? MCDifficulty.PEACEFUL : switch (diff) {
            case field_5801 -> MCDifficulty.PEACEFUL;
            case field_5805 -> MCDifficulty.EASY;
            case field_5802 -> MCDifficulty.NORMAL;
            case field_5807 -> MCDifficulty.HARD;
            default -> MCDifficulty.PEACEFUL;
        };
    }

    public static class_1267 toReal(MCDifficulty diff) {
        // No default here: the compiler checks that all four API constants are covered, and null
        // maps to field_5801, which fromReal turns back into PEACEFUL.
        return diff == null ? class_1267.field_5801 : switch (diff) {
            case PEACEFUL -> class_1267.field_5801;
            case EASY -> class_1267.field_5805;
            case NORMAL -> class_1267.field_5802;
            case HARD -> class_1267.field_5807;
        };
    }
}
