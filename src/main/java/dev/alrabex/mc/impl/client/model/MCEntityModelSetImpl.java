/*
 * Adapts a class_5599 to the MCEntityModelSet interface by holding one fixed reference. bakeLayer
 * unwraps the layer-location wrapper, passes the result to method_32072, and wraps the returned
 * class_630 as an MCModelPartImpl.
 */
package dev.alrabex.mc.impl.client.model;

import dev.alrabex.mcapi.client.model.MCEntityModelSet;
import dev.alrabex.mcapi.client.model.MCModelLayerLocation;
import dev.alrabex.mcapi.client.model.MCModelPart;

import net.minecraft.class_5599;
import net.minecraft.class_630;

public class MCEntityModelSetImpl implements MCEntityModelSet {

    private final class_5599 inner;

    public MCEntityModelSetImpl(class_5599 inner) { this.inner = inner; }

    /**
     * A null argument returns null instead of a wrapper around null, so absence passes straight
     * through to the caller.
     */
    public static MCEntityModelSetImpl fromReal(class_5599 inner) {
        return inner == null ? null : new MCEntityModelSetImpl(inner);
    }

    public class_5599 inner() { return inner; }

    @Override
    public MCModelPart bakeLayer(MCModelLayerLocation layerLocation) {
        // Only MCModelLayerLocationImpl exposes a class_5601 to unwrap, so any other location type
        // gives null. A null part from method_32072 also ends up as null through fromReal.
        if (layerLocation instanceof MCModelLayerLocationImpl impl) {
            class_630 part = inner.method_32072(impl.inner());
            return MCModelPartImpl.fromReal(part);
        }
        return null;
    }
}
