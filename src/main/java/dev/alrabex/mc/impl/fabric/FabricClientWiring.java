/*
 * Drains the key bindings and model layers queued in FabricClientBridge into the Fabric client
 * registration helpers. Each queued object is type-checked first, and entries of the wrong type
 * are dropped without error.
 */
package dev.alrabex.mc.impl.fabric;

import dev.alrabex.loader.impl.fabric.FabricClientBridge;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.minecraft.class_304;
import net.minecraft.class_5601;
import net.minecraft.class_5607;

/** Wires {@link FabricClientBridge} queues to the Fabric API. */
public final class FabricClientWiring {

    private FabricClientWiring() {}

    /** Flushes buffered key-binding and model-layer registrations via {@link FabricClientBridge}. */
    public static void wire(FabricClientBridge bridge) {
        bridge.flushKeyBindings(obj -> {
            // Only class_304 objects are registered. Anything else queued as a key binding is
            // skipped silently.
            if (obj instanceof class_304 mapping) {
                KeyBindingHelper.registerKeyBinding(mapping);
            }
        });
        bridge.flushModelLayers((loc, def) -> {
            if (loc instanceof class_5601 layerLocation && def instanceof class_5607 definition) {
                // Both the layer and its definition must have the expected types. The supplier
                // hands back the same captured definition every time it is called.
                EntityModelLayerRegistry.registerModelLayer(layerLocation, () -> definition);
            }
        });
    }
}
