package dev.alrabex.mcapi.client.model;

/**
 * Marker mirroring {@code net.minecraft.client.model.geom.ModelLayers}. No layer
 * constants are declared here; mods create their own {@link MCModelLayerLocation}
 * (model {@link dev.alrabex.mcapi.core.MCResourceLocation} + layer name).
 */
public interface MCModelLayers {
}
