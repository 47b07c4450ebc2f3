/*
 * Serves as the one class Fabric calls for common, client and dedicated-server startup.
 * onInitialize creates the provider, keeps it in a static field and runs a fixed order: construct
 * event, config, lifecycle and event wiring, client-only wiring on the client, runtime bootstrap,
 * setup event, registry wiring, load-complete event, then a server-start hook for server
 * networking. onInitializeClient only fires client setup on the provider that onInitialize left
 * behind.
 */
package dev.alrabex.loader.impl.fabric;

import dev.alrabex.mc.impl.fabric.FabricClientWiring;
import dev.alrabex.mc.impl.fabric.FabricConfigWiring;
import dev.alrabex.mc.impl.fabric.FabricEventWiring;
import dev.alrabex.mc.impl.fabric.FabricLifecycleWiring;
import dev.alrabex.mc.impl.fabric.FabricNetworkWiring;
import dev.alrabex.mc.impl.fabric.FabricRegistryWiring;
import dev.alrabex.runtime.MLuaBootstrap;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

/** Single unified entrypoint — routes to common-side initialization. */
public class MLuaFabricMod implements ModInitializer, ClientModInitializer, DedicatedServerModInitializer {
	/**
	 * Null until onInitialize runs; shared with onInitializeClient and provider().
	 */
	private static FabricLoaderProvider provider;

	/** Common initialisation — runs on both sides. */
	@Override
	public void onInitialize() {
		provider = new FabricLoaderProvider();
		provider.fabricLifecycle().fireConstruct();
		FabricConfigWiring.wire(provider.fabricConfig(), "mlua");
		FabricLifecycleWiring.wire(provider.fabricLifecycle());
		FabricEventWiring.wire(provider.fabricEvents());
		// Render, client and client-network wiring run only in a client environment; a dedicated
		// server skips them.
		if (FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT) {
			FabricLifecycleWiring.wireRender(provider.fabricLifecycle());
			FabricClientWiring.wire(provider.fabricClient());
			FabricNetworkWiring.wireClient(provider.fabricNetwork());
		}
		// Bootstrap runs after all event and config wiring and before the setup event fires.
		MLuaBootstrap.initialize(provider);
		provider.fabricLifecycle().fireSetup();
		FabricRegistryWiring.wire(provider.fabricRegistry());
		provider.fabricLifecycle().fireLoadComplete();
		// Server network wiring needs the running MinecraftServer, so it waits for SERVER_STARTED
		// and runs again on each server start.
		ServerLifecycleEvents.SERVER_STARTED.register((MinecraftServer server) ->
			FabricNetworkWiring.wireServer(provider.fabricNetwork(), server));
	}

	/** Client-side initialisation — fires the client setup lifecycle event. */
	@Override
	public void onInitializeClient() {
		// Skipped when onInitialize has not set the provider.
		if (provider != null) {
			provider.fabricLifecycle().fireClientSetup();
		}
	}

	/** Server-side initialisation — no additional wiring required (all handled in onInitialize). */
	@Override
	public void onInitializeServer() {
	}

	/** Returns the current provider instance, or {@code null} if not yet initialized. */
	public static FabricLoaderProvider provider() {
		return provider;
	}
}
