/*
 * Three fixed categories an effect can fall into: beneficial, harmful or neutral.
 */
package dev.alrabex.mcapi.effect;

public enum MCMobEffectCategory { BENEFICIAL, HARMFUL, NEUTRAL }
