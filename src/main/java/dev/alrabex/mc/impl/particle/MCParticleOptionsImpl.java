/*
 * Implements MCParticleOptions with no state or behaviour of its own.
 */
package dev.alrabex.mc.impl.particle;

import dev.alrabex.mcapi.particle.MCParticleOptions;

public class MCParticleOptionsImpl implements MCParticleOptions {
}
