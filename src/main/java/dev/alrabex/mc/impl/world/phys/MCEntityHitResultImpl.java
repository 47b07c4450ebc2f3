/*
 * Adapts a class_3966 to MCEntityHitResult; getEntity wraps the result of method_17782 in a new
 * MCEntityImpl on every call, so two calls give distinct wrapper objects.
 */
package dev.alrabex.mc.impl.world.phys;

import dev.alrabex.mc.impl.entity.MCEntityImpl;
import dev.alrabex.mcapi.entity.MCEntity;
import dev.alrabex.mcapi.world.phys.MCEntityHitResult;

import net.minecraft.class_3966;

public class MCEntityHitResultImpl extends MCHitResultImpl implements MCEntityHitResult {
    private final class_3966 inner;

    public MCEntityHitResultImpl(class_3966 inner) {
        super(inner);
        this.inner = inner;
    }

    @Override
    public MCEntity getEntity() {
        return new MCEntityImpl(this.inner.method_17782());
    }
}
