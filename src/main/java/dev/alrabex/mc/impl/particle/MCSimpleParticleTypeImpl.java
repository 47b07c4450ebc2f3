/*
 * Specialises MCParticleTypeImpl for class_2400 and passes the same object to the parent, so
 * getRegistryName keeps working. It also keeps its own reference with the narrower type.
 */
package dev.alrabex.mc.impl.particle;

import dev.alrabex.mcapi.particle.MCSimpleParticleType;

import net.minecraft.class_2396;
import net.minecraft.class_2400;

public class MCSimpleParticleTypeImpl extends MCParticleTypeImpl implements MCSimpleParticleType {

    /**
     * Shadows the parent's inner with the narrower class_2400 type, and both fields hold the same
     * object.
     */
    private final class_2400 inner;

    public MCSimpleParticleTypeImpl(class_2400 inner) {
        super((class_2396<?>) inner);
        this.inner = inner;
    }

    public static MCSimpleParticleTypeImpl fromReal(class_2400 inner) {
        return inner == null ? null : new MCSimpleParticleTypeImpl(inner);
    }

    /**
     * Returns false for every particle type, without reading the wrapped object.
     */
    @Override
    public boolean alwaysUpdate() {
        return false;
    }
}
