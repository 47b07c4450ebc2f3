// Stand-in for the Fabric API's FabricParticleTypes: makes a particle type that takes no options.
package net.fabricmc.fabric.api.particle.v1;

import net.minecraft.class_2400;

public final class FabricParticleTypes {
    private FabricParticleTypes() {
    }

    /** alwaysSpawn: the particle ignores the client's particle limiter. */
    public static class_2400 simple(boolean alwaysSpawn) {
        return new class_2400(alwaysSpawn) {
        };
    }
}
