package dev.alrabex.module;

import dev.alrabex.common.enums.Side;
import dev.alrabex.core.MLuaContextView;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.loaderapi.EventBridge;

import java.util.List;
import java.util.function.Function;

import org.luaj.vm2.Globals;

/**
 * Contract every MLua building block must implement.
 *
 * <p>Discovered through {@link java.util.ServiceLoader ServiceLoader} by
 * {@link MLuaModuleLoader}.</p>
 *
 * <p>A module is allowed to register any subset of:</p>
 * <ul>
 *   <li>Services via {@link #services()}.</li>
 *   <li>Top-level Lua globals via {@link #contributeGlobals}.</li>
 *   <li>Per-context Lua globals via
 *       {@link #contributeContextGlobals}.</li>
 *   <li>Event hooks via
 *       {@link #registerEvents(EventBridge)}.</li>
 *   <li>Documentation entries via {@link #contributeDocs}.</li>
 * </ul>
 */
public interface MLuaModule {

    /** Stable identifier (e.g. {@code "advancements"}). */
    String id();

    /** Sort key used by the loader; lower values come first. */
    default int priority() { return 0; }

    /** Where this module's services may be invoked. */
    default Side side() { return Side.BOTH; }

    /** Services this module provides. Default: none. */
    default List<ServiceEntry> services() { return List.of(); }

    /** Top-level Lua globals shared by every context. */
    default void contributeGlobals(Globals g) {}

    /** Per-context globals. */
    default void contributeContextGlobals(Globals g, MLuaContextView ctx) {}

    /** Register event hooks for this building block. */
    default void registerEvents(EventBridge events) {}

    /** Contribute documentation entries (services, classes, enums). */
    default void contributeDocs(MLuaDocBuilder docs) {}

    /** Optional hook invoked on reload. */
    default void onReload() {}

    /**
     * One service produced by a module. Mirrors the
     * {@link dev.alrabex.core.service.MLuaServiceRegistry#register} signature.
     */
    record ServiceEntry(String name, Function<MLuaService.Context, MLuaService> factory) {}
}
