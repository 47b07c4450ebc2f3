/*
 * Wraps a class_2396 particle type and resolves its registry name on demand by looking the wrapped
 * object up in the class_7923.field_41180 registry.
 */
package dev.alrabex.mc.impl.particle;

import dev.alrabex.mc.impl.core.MCResourceLocationImpl;
import dev.alrabex.mcapi.core.MCResourceLocation;
import dev.alrabex.mcapi.particle.MCParticleType;

import net.minecraft.class_2396;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class MCParticleTypeImpl implements MCParticleType {

    private final class_2396<?> inner;

    public MCParticleTypeImpl(class_2396<?> inner) {
        this.inner = inner;
    }

    public class_2396<?> inner() {
        return inner;
    }

    @Override
    public MCResourceLocation getRegistryName() {
        // The key is looked up again on every call rather than cached. When method_10221 returns
        // null, the method returns null instead of a wrapped location.
        class_2960 key = class_7923.field_41180.method_10221(inner);
        return key == null ? null : MCResourceLocationImpl.fromReal(key);
    }
}
