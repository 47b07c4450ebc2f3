package dev.alrabex.mcapi.client.model;

/** Loads a {@link MCModelPart} for a {@link MCModelLayerLocation}. */
public interface MCEntityModelSet {

    /**
     * Bakes the model registered under the given {@link MCModelLayerLocation}.
     */
    MCModelPart bakeLayer(MCModelLayerLocation location);
}
