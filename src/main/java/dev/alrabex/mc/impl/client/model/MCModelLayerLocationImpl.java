/*
 * Adapts a class_5601 to MCModelLayerLocation. Each getter reads the wrapped object on every call,
 * so nothing is cached. The model location comes back wrapped as MCResourceLocationImpl, while the
 * layer name is passed through as a plain String.
 */
package dev.alrabex.mc.impl.client.model;

import dev.alrabex.mc.impl.core.MCResourceLocationImpl;
import dev.alrabex.mcapi.client.model.MCModelLayerLocation;
import dev.alrabex.mcapi.core.MCResourceLocation;

import net.minecraft.class_5601;

public class MCModelLayerLocationImpl implements MCModelLayerLocation {

    private final class_5601 inner;

    public MCModelLayerLocationImpl(class_5601 inner) { this.inner = inner; }

    /**
     * Null in gives null out; otherwise a fresh wrapper is built on each call.
     */
    public static MCModelLayerLocationImpl fromReal(class_5601 inner) {
        return inner == null ? null : new MCModelLayerLocationImpl(inner);
    }

    public class_5601 inner() { return inner; }

    @Override
    public MCResourceLocation getModel() {
        // The result is wrapped on each call, so repeated calls give distinct wrapper objects.
        return MCResourceLocationImpl.fromReal(inner.method_35743());
    }

    @Override
    public String getLayer() {
        return inner.method_35744();
    }
}
