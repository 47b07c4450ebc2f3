/*
 * Particle type that also serves as its own particle options and exposes a registry name.
 */
package dev.alrabex.mcapi.particle;

import dev.alrabex.mcapi.core.MCResourceLocation;

/**
 * Abstract Minecraft particle type.
 */
public interface MCParticleType extends MCParticleOptions {

    MCResourceLocation getRegistryName();
}
