/*
 * Holds a class_5602 behind the MCModelLayers interface and adds no behaviour of its own. inner()
 * is the only way back to the wrapped object.
 */
package dev.alrabex.mc.impl.client.model;

import dev.alrabex.mcapi.client.model.MCModelLayers;

import net.minecraft.class_5602;

public class MCModelLayersImpl implements MCModelLayers {

    private final class_5602 inner;

    public MCModelLayersImpl(class_5602 inner) { this.inner = inner; }

    /**
     * Returns null for a null argument and otherwise wraps it.
     */
    public static MCModelLayersImpl fromReal(class_5602 inner) {
        return inner == null ? null : new MCModelLayersImpl(inner);
    }

    public class_5602 inner() { return inner; }
}
