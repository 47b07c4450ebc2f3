/*
 * Creates one instance of each Fabric bridge when the provider is constructed. It hands out the
 * same instances through two sets of accessors: those typed by the loader API interfaces and the
 * fabric ones typed by the concrete classes. Because both sets return the same objects,
 * registrations made through the loader API are seen by platform code that reaches the concrete
 * types to fire events, flush queues or install send handlers.
 */
package dev.alrabex.loader.impl.fabric;

import dev.alrabex.loaderapi.ClientBridge;
import dev.alrabex.loaderapi.ConfigBridge;
import dev.alrabex.loaderapi.EventBridge;
import dev.alrabex.loaderapi.LifecycleBridge;
import dev.alrabex.loaderapi.LoaderApi;
import dev.alrabex.loaderapi.NetworkBridge;
import dev.alrabex.loaderapi.PlatformBridge;
import dev.alrabex.loaderapi.RegistryBridge;

public final class FabricLoaderProvider implements LoaderApi.LoaderProvider {
    /**
     * Final and created eagerly, so every call on one provider returns the same bridge and state
     * is never split between copies.
     */
    private final FabricPlatformBridge platform = new FabricPlatformBridge();
    private final FabricEventBridge events = new FabricEventBridge();
    private final FabricRegistryBridge registry = new FabricRegistryBridge();
    private final FabricNetworkBridge network = new FabricNetworkBridge();
    private final FabricConfigBridge config = new FabricConfigBridge();
    private final FabricLifecycleBridge lifecycle = new FabricLifecycleBridge();
    private final FabricClientBridge client = new FabricClientBridge();

    @Override public PlatformBridge platform() { return platform; }
    @Override public EventBridge events() { return events; }
    @Override public RegistryBridge registry() { return registry; }
    @Override public NetworkBridge network() { return network; }
    @Override public ConfigBridge config() { return config; }
    @Override public LifecycleBridge lifecycle() { return lifecycle; }

    @Override public ClientBridge client() { return client; }

    /**
     * These return the concrete types, whose extra methods, such as fireSetup, flushKeyBindings
     * and setSendToServer, are the only ways to drive the queued or stored callbacks.
     */
    public FabricPlatformBridge fabricPlatform() { return platform; }
    public FabricEventBridge fabricEvents() { return events; }
    public FabricRegistryBridge fabricRegistry() { return registry; }
    public FabricNetworkBridge fabricNetwork() { return network; }
    public FabricConfigBridge fabricConfig() { return config; }
    public FabricLifecycleBridge fabricLifecycle() { return lifecycle; }
    public FabricClientBridge fabricClient() { return client; }
}
