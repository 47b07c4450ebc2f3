package dev.alrabex.mcapi.world;

/**
 * World difficulties, mirroring {@code net.minecraft.world.Difficulty}. Declaration order fixes
 * ordinal(), from PEACEFUL (0) to HARD (3).
 */
public enum MCDifficulty {
    PEACEFUL,
    EASY,
    NORMAL,
    HARD
}
