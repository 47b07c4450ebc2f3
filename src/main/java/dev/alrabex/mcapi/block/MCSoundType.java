/*
 * Gives a sound set's volume and pitch, plus untyped break, step, place, hit and fall sounds.
 */
package dev.alrabex.mcapi.block;

public interface MCSoundType {
    float getVolume();

    float getPitch();

    Object getBreakSound();

    Object getStepSound();

    Object getPlaceSound();

    Object getHitSound();

    Object getFallSound();
}
