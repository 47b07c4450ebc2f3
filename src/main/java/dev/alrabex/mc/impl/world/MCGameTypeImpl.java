/*
 * Converts between the game's game-mode enum and MCGameType. Four constants are paired one to one,
 * and survival is the fallback for null in both directions.
 */
package dev.alrabex.mc.impl.world;

import dev.alrabex.mcapi.world.MCGameType;

import net.minecraft.class_1934;

/**
 * Conversion helpers for {@link MCGameType} and
 * {@link net.minecraft.world.level.GameType}.
 */
public final class MCGameTypeImpl {

    private MCGameTypeImpl() {
    }

    public static MCGameType fromReal(class_1934 type) {
        // Null, and through the default arm any unlisted game constant, maps to SURVIVAL, so this
        // direction never throws.
        return type == null ? MCGameType.SURVIVAL : switch (type) {
            case field_9215 -> MCGameType.SURVIVAL;
            case field_9220 -> MCGameType.CREATIVE;
            case field_9216 -> MCGameType.ADVENTURE;
            case field_9219 -> MCGameType.SPECTATOR;
            default -> MCGameType.SURVIVAL;
        };
    }

    public static class_1934 toReal(MCGameType type) {
        // Lists all four API constants with no default, so the compiler enforces full coverage;
        // null maps to field_9215, which fromReal turns back into SURVIVAL.
        return type == null ? class_1934.field_9215 : switch (type) {
            case SURVIVAL -> class_1934.field_9215;
            case CREATIVE -> class_1934.field_9220;
            case ADVENTURE -> class_1934.field_9216;
            case SPECTATOR -> class_1934.field_9219;
        };
    }
}
