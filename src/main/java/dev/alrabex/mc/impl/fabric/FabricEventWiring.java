package dev.alrabex.mc.impl.fabric;

import dev.alrabex.loader.impl.fabric.FabricEventBridge;
import dev.alrabex.minecraft.scripted.MLuaScriptedEntity;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;

/** Wires Fabric mod events through {@link FabricEventBridge}-compatible APIs. */
public final class FabricEventWiring {

    private FabricEventWiring() {}

    /**
     * Runs the onSpawn and onRemove hooks of scripted entities when a server level loads and
     * unloads them.
     */
    public static void wire(FabricEventBridge bridge) {
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            if (entity instanceof MLuaScriptedEntity scripted) scripted.onAddedToWorld();
        });
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, world) -> {
            if (entity instanceof MLuaScriptedEntity scripted) scripted.onRemovedFromWorld();
        });
    }
}
