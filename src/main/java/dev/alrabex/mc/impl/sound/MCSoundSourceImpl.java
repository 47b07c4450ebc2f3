/*
 * Translates between the game's sound category enum and MCSoundSource in both directions through
 * two switch expressions that pair the same ten constants, so converting one way and back returns
 * the starting value. Null is not propagated: both directions treat a null input as the master
 * category. Neither switch has a default, so the compiler demands a case for every constant, and a
 * constant unknown at compile time makes the call throw at runtime instead of falling back.
 */
package dev.alrabex.mc.impl.sound;

import dev.alrabex.mcapi.sound.MCSoundSource;

import net.minecraft.class_3419;

/**
 * Conversion helpers for {@link MCSoundSource} and
 * {@link net.minecraft.sounds.SoundSource}.
 */
public final class MCSoundSourceImpl {

    private MCSoundSourceImpl() {
    }

    public static MCSoundSource fromReal(class_3419 src) {
        // A null category becomes MASTER, so callers cannot tell a missing category from an
        // explicit master one.
        return src == null ? MCSoundSource.MASTER : switch (src) {
            case field_15250 -> MCSoundSource.MASTER;
            case field_15253 -> MCSoundSource.MUSIC;
            case field_15247 -> MCSoundSource.RECORDS;
            case field_15252 -> MCSoundSource.WEATHER;
            case field_15245 -> MCSoundSource.BLOCKS;
            case field_15251 -> MCSoundSource.HOSTILE;
            case field_15254 -> MCSoundSource.NEUTRAL;
            case field_15248 -> MCSoundSource.PLAYERS;
            case field_15256 -> MCSoundSource.AMBIENT;
            case field_15246 -> MCSoundSource.VOICE;
        };
    }

    public static class_3419 toReal(MCSoundSource src) {
        // Mirror of fromReal: for example MCSoundSource.HOSTILE maps to field_15251, and fromReal
        // maps field_15251 back to HOSTILE.
        return src == null ? class_3419.field_15250 : switch (src) {
            case MASTER -> class_3419.field_15250;
            case MUSIC -> class_3419.field_15253;
            case RECORDS -> class_3419.field_15247;
            case WEATHER -> class_3419.field_15252;
            case BLOCKS -> class_3419.field_15245;
            case HOSTILE -> class_3419.field_15251;
            case NEUTRAL -> class_3419.field_15254;
            case PLAYERS -> class_3419.field_15248;
            case AMBIENT -> class_3419.field_15256;
            case VOICE -> class_3419.field_15246;
        };
    }
}
