// Stand-in for the Fabric API's EntityModelLayerRegistry: keeps the model definition provider of each model layer.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.class_5601;
import net.minecraft.class_5607;

public final class EntityModelLayerRegistry {
    private static final Map<class_5601, Supplier<class_5607>> PROVIDERS = new ConcurrentHashMap<>();

    private EntityModelLayerRegistry() {
    }

    /** A later registration for the same layer replaces the earlier one. */
    public static void registerModelLayer(class_5601 layer, Supplier<class_5607> provider) {
        PROVIDERS.put(layer, provider);
    }

    /** The provider registered for the layer, or null (read by the client stand-in). */
    public static Supplier<class_5607> getProvider(class_5601 layer) {
        return PROVIDERS.get(layer);
    }
}
