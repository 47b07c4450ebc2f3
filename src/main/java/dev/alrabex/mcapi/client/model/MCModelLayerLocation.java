package dev.alrabex.mcapi.client.model;

import dev.alrabex.mcapi.core.MCResourceLocation;

/**
 * Identifies one rendering layer of a model, mirroring
 * {@code net.minecraft.client.model.geom.ModelLayerLocation}: a base model
 * resource location plus a layer name such as "main".
 */
public interface MCModelLayerLocation {

    /** Returns the base model resource location. */
    MCResourceLocation getModel();

    /** Returns the layer name (e.g. "main"). */
    String getLayer();

    /** Creates a {@link MCModelLayerLocation} from a model location and layer name. */
    static MCModelLayerLocation of(MCResourceLocation model, String layer) {
        // Each call returns a new object with no equals or hashCode, so two locations built from
        // the same model and layer compare unequal and act as distinct map keys.
        return new MCModelLayerLocation() {
            @Override
            public MCResourceLocation getModel() {
                return model;
            }

            @Override
            public String getLayer() {
                return layer;
            }

            @Override
            public String toString() {
                return "MCModelLayerLocation{model=" + model + ", layer='" + layer + "'}";
            }
        };
    }
}
