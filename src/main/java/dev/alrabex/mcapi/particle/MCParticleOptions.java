package dev.alrabex.mcapi.particle;

/**
 * Abstract particle data.
 */
public interface MCParticleOptions {}
