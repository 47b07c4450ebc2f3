package dev.alrabex.mc.impl.fabric;

import dev.alrabex.loader.impl.fabric.FabricLifecycleBridge;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_310;

/**
 * Bridges Fabric API lifecycle and tick events to {@link FabricLifecycleBridge}.
 */
public final class FabricLifecycleWiring {

    private FabricLifecycleWiring() {}

    /**
     * Registers Fabric lifecycle listeners that forward callbacks to the given bridge.
     *
     * @param bridge lifecycle bridge to forward to
     */
    public static void wire(FabricLifecycleBridge bridge) {
        ServerLifecycleEvents.SERVER_STARTED.register(server -> bridge.fireServerStarted(server));
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {});
        ServerTickEvents.END_SERVER_TICK.register(server -> bridge.fireServerTickEnd());
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> bridge.fireRegisterCommands(dispatcher));
        ClientTickEvents.END_CLIENT_TICK.register(client -> bridge.fireClientTickEnd());
    }

    /**
     * Registers Fabric render callbacks.
     */
    public static void wireRender(FabricLifecycleBridge bridge) {
        HudRenderCallback.EVENT.register((drawContext, tickDelta) -> {
            class_310 client = class_310.method_1551();
            // Skips the frame when field_1687 is null or method_1493 returns true. No render tick
            // fires then.
            if (client.field_1687 == null || client.method_1493()) return;
            // Read Minecraft's frame delta directly, converted from nanoseconds to seconds.
            double delta = client.method_47600() / 1_000_000_000.0;
            // Zero, negative or above 0.1 s becomes 0.05 s. Example: 250,000,000 ns gives 0.25 s,
            // which is replaced by 0.05.
            if (delta <= 0.0 || delta > 0.1) delta = 0.05;
            // Start and end fire back to back within one HUD callback.
            bridge.fireRenderTickStart(delta);
            bridge.fireRenderTickEnd();
        });
    }
}
