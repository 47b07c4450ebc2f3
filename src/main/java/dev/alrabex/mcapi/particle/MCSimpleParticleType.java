/*
 * Particle type without extra data, where create builds a local instance carrying only the
 * alwaysUpdate flag.
 */
package dev.alrabex.mcapi.particle;

import dev.alrabex.mcapi.core.MCResourceLocation;

/**
 * Abstract simple particle type.
 */
public interface MCSimpleParticleType extends MCParticleType {

    static MCSimpleParticleType create(boolean overrideLimiter) {
        return new MCSimpleParticleType() {
            private final boolean override = overrideLimiter;

            // Instances from create have no registry name, so callers that need one must handle
            // null.
            @Override public MCResourceLocation getRegistryName() { return null; }
            @Override public boolean alwaysUpdate() { return override; }
        };
    }

    boolean alwaysUpdate();
}
