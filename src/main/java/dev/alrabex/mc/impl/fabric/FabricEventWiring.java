package dev.alrabex.mc.impl.fabric;

import dev.alrabex.loader.impl.fabric.FabricEventBridge;

/** Wires Fabric mod events through {@link FabricEventBridge}-compatible APIs. */
public final class FabricEventWiring {

    private FabricEventWiring() {}

    /**
     * Currently registers nothing for the given bridge.
     */
    public static void wire(FabricEventBridge bridge) {}
}
