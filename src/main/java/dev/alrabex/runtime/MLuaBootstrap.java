/*
 * Picks a platform loader provider and wires the scripting runtime into it. A provider comes from
 * ServiceLoader, from a named class, or from a fixed fallback list, and each is tried across
 * several class loaders. initialize installs it into LoaderApi, sets up mappings, the API bridge,
 * the transformer and networking, and runs mixin and registry scripts. It then registers the
 * scripted projectile entity and hooks runtime callbacks onto the provider's lifecycle events. The
 * call order in initialize matters because later steps use what earlier ones installed, such as
 * LoaderApi.registry().
 */
package dev.alrabex.runtime;

import com.mojang.brigadier.CommandDispatcher;

import dev.alrabex.api.MLuaApi;
import dev.alrabex.api.RuntimeMLuaApiBridge;
import dev.alrabex.common.mixin.MLuaMappingResolvers;
import dev.alrabex.common.mixin.MixinRuleEngine;
import dev.alrabex.core.MLuaLogger;
import dev.alrabex.core.MLuaRuntime;
import dev.alrabex.loaderapi.LoaderApi;
import dev.alrabex.loaderapi.RegistryHandle;
import dev.alrabex.loaderapi.RegistryKind;
import dev.alrabex.minecraft.network.MLuaNetworkManager;
import dev.alrabex.minecraft.scripted.MLuaScriptedProjectile;
import dev.alrabex.minecraft.scripted.MLuaScriptedProjectileType;
import dev.alrabex.runtime.client.MLuaClientEventHandlers;
import dev.alrabex.runtime.client.MLuaClientModels;
import dev.alrabex.runtime.client.MLuaClientParticleManager;
import dev.alrabex.runtime.client.MLuaClientRenderManager;
import dev.alrabex.runtime.client.MLuaClientSoundManager;
import dev.alrabex.runtime.client.MLuaConfigClientHooks;
import dev.alrabex.runtime.client.MLuaGuiRenderer;
import dev.alrabex.runtime.client.MLuaInputHandler;
import dev.alrabex.runtime.client.MLuaPackFinder;
import dev.alrabex.runtime.config.MLuaConfigRegistry;
import dev.alrabex.runtime.registry.MLuaLoaderRegistry;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_1299;
import net.minecraft.server.MinecraftServer;

public final class MLuaBootstrap {

    /**
     * Tried in this order when ServiceLoader finds no provider; the first class that loads,
     * implements LoaderProvider and has a no-arg constructor wins.
     */
    private static final String[] FALLBACK_PROVIDER_CLASSES = {
        "dev.alrabex.loader.forge.ForgeLoaderProvider",
        "dev.alrabex.loader.impl.fabric.FabricLoaderProvider"
    };

    private MLuaBootstrap() {}

    public static void initializeFromDiscoveredProvider() {
        initialize(discoverProvider());
    }

    public static void initializeFromProviderClassName(String providerClassName) {
        initialize(discoverProvider(providerClassName));
    }

    public static void initialize(LoaderApi.LoaderProvider provider) {
        // Must come first, since LoaderApi.registry() is used below to register the projectile and
        // is later frozen.
        LoaderApi.install(provider);
        // Without provider mappings the resolvers are cleared, so none stays installed.
        if (provider.mappings() != null) {
            MLuaMappingResolvers.install(provider.mappings());
        } else {
            MLuaMappingResolvers.clear();
        }
        MLuaApi.install(new RuntimeMLuaApiBridge());

        // Runs before the mixin scripts; a failure is only logged, so bootstrap goes on without
        // it.
        ensureRuntimeTransformer();
        MLuaNetworkManager.get().init();

        var runtime = MLuaRuntime.get();
        runtime.bootstrap();
        // Mixin scripts run, then a retransform is triggered, and only after that do registry
        // scripts run.
        runtime.runMixinScripts();
        MixinRuleEngine.triggerRetransform();
        runtime.runRegistryScripts();

        MLuaConfigRegistry.get().install();
        MLuaLoaderRegistry.registerVisualBlockEntityTypes();

        // Registers the shared scripted projectile as mlua:scripted_projectile; the handle is
        // stored on MLuaScriptedProjectileType right after.
        RegistryHandle<class_1299<MLuaScriptedProjectile>> projectileType =
            LoaderApi.registry().register(
                RegistryKind.ENTITY,
                "mlua",
                "scripted_projectile",
                MLuaScriptedProjectileType::createType
            );
        MLuaScriptedProjectileType.setRegistryHandle(projectileType);

        // Freezing is deferred to the load-complete event, so the registrations made above come
        // before it.
        provider.lifecycle().onLoadComplete(LoaderApi.registry()::freeze);
        // Lifecycle callbacks hand over untyped objects; the server and the dispatcher are cast to
        // their concrete types here.
        provider.lifecycle().onServerStarted(server -> runtime.runServerScripts((MinecraftServer) server));
        provider.lifecycle().onRegisterCommands(dispatcher -> runtime.onRegisterCommands((CommandDispatcher) dispatcher));
        provider.lifecycle().onServerTickEnd(runtime::onServerTickEnd);
        // Each client tick end runs, in order: the client script step, the runtime tick, the sound
        // and particle ticks, then the GUI renderer.
        provider.lifecycle().onClientTickEnd(() -> {
            runtime.runClientScriptsOnce();
            runtime.onClientTickEnd();
            MLuaClientSoundManager.tick();
            MLuaClientParticleManager.tick();
            MLuaGuiRenderer.onClientTickEnd();
        });
        provider.lifecycle().onRenderTickStart(delta -> MLuaClientEventHandlers.onRenderTickStart(runtime, delta));
        provider.lifecycle().onRenderTickEnd(MLuaClientEventHandlers::onRenderTickEnd);

        // Config screens, entity renderers, overlays, input handlers and the resource pack are
        // registered only when the platform reports a client.
        if (provider.platform().isClient()) {
            provider.lifecycle().onClientSetup(() -> {
                MLuaConfigClientHooks.registerConfigScreens();
                MLuaClientModels.registerEntityRenderers();
                MLuaGuiRenderer.registerOverlay();
                MLuaClientRenderManager.registerOverlay();
                MLuaInputHandler.registerHandlers();
                MLuaPackFinder.registerResourcePack();
            });
        }
    }

    /**
     * Loads the agent bootstrap by name and calls its static ensureAttached. Any Throwable,
     * including a missing class, is logged as a warning and swallowed.
     */
    private static void ensureRuntimeTransformer() {
        try {
            Class<?> bootstrapClass = Class.forName("dev.alrabex.agent.MLuaAgentBootstrap");
            bootstrapClass.getMethod("ensureAttached").invoke(null);
        } catch (Throwable throwable) {
            MLuaLogger.LOGGER.warn("[MLua] Failed to prepare runtime transformer before mixin bootstrap", throwable);
        }
    }

    /**
     * Exactly one ServiceLoader provider is accepted. Several providers throw with their class
     * names, and none falls back to tryFallbackProviders; if that also yields nothing,
     * IllegalStateException is thrown. Calling get on each entry instantiates every provider, even
     * when the count is then rejected.
     */
    private static LoaderApi.LoaderProvider discoverProvider() {
        var loader = ServiceLoader.load(LoaderApi.LoaderProvider.class);
        List<LoaderApi.LoaderProvider> providers = loader.stream()
            .map(ServiceLoader.Provider::get)
            .toList();

        if (providers.size() > 1) {
            String names = providers.stream()
                .map(provider -> provider.getClass().getName())
                .collect(Collectors.joining(", "));
            throw new IllegalStateException("Multiple MLua loader providers found: " + names);
        }

        if (providers.size() == 1) {
            return providers.get(0);
        }

        // ServiceLoader found nothing — try the known provider classes with each candidate classloader.
        LoaderApi.LoaderProvider fallback = tryFallbackProviders();
        if (fallback != null) {
            return fallback;
        }

        throw new IllegalStateException("No MLua loader provider found via ServiceLoader");
    }

    /**
     * Tries the given class name against each candidate loader in order and returns the first
     * instance; if none works, it throws IllegalStateException naming the class.
     */
    private static LoaderApi.LoaderProvider discoverProvider(String providerClassName) {
        Set<ClassLoader> candidateLoaders = collectCandidateLoaders();
        for (ClassLoader loader : candidateLoaders) {
            LoaderApi.LoaderProvider provider = tryInstantiateProvider(providerClassName, loader);
            if (provider != null) {
                return provider;
            }
        }
        throw new IllegalStateException("Unable to initialize MLua loader provider: " + providerClassName);
    }

    /**
     * The outer loop is over class names, so the first name is tried on every loader before the
     * second name is tried at all; returns null when nothing loads.
     */
    private static LoaderApi.LoaderProvider tryFallbackProviders() {
        Set<ClassLoader> candidateLoaders = collectCandidateLoaders();
        for (String providerClassName : FALLBACK_PROVIDER_CLASSES) {
            for (ClassLoader loader : candidateLoaders) {
                LoaderApi.LoaderProvider provider = tryInstantiateProvider(providerClassName, loader);
                if (provider != null) {
                    return provider;
                }
            }
        }
        return null;
    }

    /**
     * Returns null for a null loader, for a class that is not a LoaderProvider, or when loading or
     * construction fails; only the last case is logged. Class.forName with true runs the class's
     * static initializers.
     */
    private static LoaderApi.LoaderProvider tryInstantiateProvider(String providerClassName, ClassLoader loader) {
        if (loader == null) {
            return null;
        }
        try {
            Class<?> cls = Class.forName(providerClassName, true, loader);
            if (!LoaderApi.LoaderProvider.class.isAssignableFrom(cls)) {
                return null;
            }
            return (LoaderApi.LoaderProvider) cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError exception) {
            MLuaLogger.LOGGER.warn(
                "[MLua] Failed to instantiate loader provider '{}' with classloader '{}'",
                providerClassName,
                loader,
                exception
            );
        }
        return null;
    }

    private static Set<ClassLoader> collectCandidateLoaders() {
        // LinkedHashSet drops duplicates, since these loaders are often the same object, while
        // keeping the order in which they are tried. A null context loader stays as one null
        // entry, which tryInstantiateProvider skips.
        Set<ClassLoader> candidates = new LinkedHashSet<>();
        candidates.add(Thread.currentThread().getContextClassLoader());
        candidates.add(MLuaBootstrap.class.getClassLoader());
        candidates.add(LoaderApi.LoaderProvider.class.getClassLoader());
        candidates.add(ClassLoader.getSystemClassLoader());

        addModuleLoader(candidates, "mlua_loader");
        addModuleLoader(candidates, "mlua");
        return candidates;
    }

    private static void addModuleLoader(Set<ClassLoader> candidates, String moduleName) {
        // A module found in the current layer stops the search. The boot layer is consulted only
        // when there is no current layer or the module is absent from it. findLoader can return
        // null for a module on the boot loader, which also becomes a null entry.
        ModuleLayer currentLayer = MLuaBootstrap.class.getModule().getLayer();
        if (currentLayer != null) {
            try {
                candidates.add(currentLayer.findLoader(moduleName));
                return;
            } catch (IllegalArgumentException ignored) {
                // Module not present in the current layer.
            }
        }
        try {
            candidates.add(ModuleLayer.boot().findLoader(moduleName));
        } catch (IllegalArgumentException ignored) {
            // Module not present in the boot layer either.
        }
    }
}
