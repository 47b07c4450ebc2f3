package dev.alrabex.module;

import dev.alrabex.core.MLuaContext;
import dev.alrabex.core.MLuaLogger;
import dev.alrabex.core.MLuaRuntime;
import dev.alrabex.core.service.MLuaServiceRegistry;
import dev.alrabex.loaderapi.LoaderApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

import org.luaj.vm2.Globals;

/**
 * Loads every {@link MLuaModule} discovered via
 * {@link java.util.ServiceLoader} and forwards the lifecycle hooks to them.
 * The loader does not branch on side.
 */
public final class MLuaModuleLoader {

    private static final MLuaModuleLoader INSTANCE = new MLuaModuleLoader();

    private final List<MLuaModule> modules = new ArrayList<>();
    private MLuaServiceRegistry registry;
    /**
     * Stays true once set, so later loadAll calls do nothing and discovery runs at most once.
     */
    private boolean loaded;

    public static MLuaModuleLoader get() {
        return INSTANCE;
    }

    /** Discover every {@link MLuaModule} on the classpath via SPI. */
    public void loadAll() {
        if (loaded) return;
        // Set before discovery, so register() calls made while providers load already see loaded
        // as true.
        loaded = true;

        ServiceLoader<MLuaModule> loader = ServiceLoader.load(MLuaModule.class);
        Iterator<ServiceLoader.Provider<MLuaModule>> providers = loader.stream().iterator();
        // A provider class that cannot be loaded while iterating is logged, and iteration goes on.
        boolean done = false;
        while (!done) {
            try {
                providers.forEachRemaining(provider -> {
                    try {
                        // A provider that fails to build or throws a ServiceConfigurationError is
                        // logged and skipped, and loading goes on with the rest.
                        MLuaModule module = provider.get();
                        register(module);
                    } catch (Exception | ServiceConfigurationError e) {
                        MLuaLogger.LOGGER.error("Failed to load module {}", provider.type().getName(), e);
                    }
                });
                done = true;
            } catch (ServiceConfigurationError e) {
                MLuaLogger.LOGGER.error("Failed to load a module provider", e);
            }
        }

        // List.sort is stable, so modules with equal priority keep their discovery order.
        modules.sort(Comparator.comparingInt(MLuaModule::priority));
        MLuaLogger.LOGGER.info("Loaded {} MLua modules", modules.size());
    }

    /** Register a module (used internally and for post-load additions). */
    public void register(MLuaModule module) {
        // Modules added after loadAll are appended after the sorted ones, so the list is no longer
        // ordered by priority.
        modules.add(module);
        MLuaLogger.LOGGER.info("Registered module: {}", module.id());

        // Late registration: wire into the already-started registry immediately
        if (loaded && registry != null) {
            for (MLuaModule.ServiceEntry entry : module.services()) {
                registry.register(entry.name(), entry.factory());
            }
            module.registerEvents(LoaderApi.events());
            MLuaRuntime.get().markScriptsDirty();
        }
    }

    /** Register all services from all modules into the registry. */
    public void registerServices(MLuaServiceRegistry registry) {
        // Kept so that register() can wire modules added later straight into this registry.
        this.registry = registry;

        for (MLuaModule module : modules) {
            for (MLuaModule.ServiceEntry entry : module.services()) {
                registry.register(entry.name(), entry.factory());
                MLuaLogger.LOGGER.debug("  Registered service '{}' from module '{}'",
                        entry.name(), module.id());
            }
        }
    }

    /** Let all modules contribute global Lua bindings. */
    public void contributeGlobals(Globals globals) {
        for (MLuaModule module : modules) {
            module.contributeGlobals(globals);
        }
    }

    /** Per-execution-context globals contributed by every building block. */
    public void contributeContextGlobals(Globals globals, MLuaContext context) {
        for (MLuaModule module : modules) {
            module.contributeContextGlobals(globals, context);
        }
    }

    /** Let all modules register their event listeners. */
    public void registerEventListeners() {
        for (MLuaModule module : modules) {
            module.registerEvents(LoaderApi.events());
            MLuaLogger.LOGGER.debug("  Registered event hooks from module '{}'", module.id());
        }
    }

    /** Let all modules generate documentation. */
    public void generateDocs(MLuaDocBuilder docs) {
        for (MLuaModule module : modules) {
            module.contributeDocs(docs);
        }
    }

    public void onReload() {
        for (MLuaModule module : modules) {
            module.onReload();
        }
    }

    /**
     * A read-only view of the live list, so it also shows modules registered later.
     */
    public List<MLuaModule> modules() {
        return Collections.unmodifiableList(modules);
    }
}
