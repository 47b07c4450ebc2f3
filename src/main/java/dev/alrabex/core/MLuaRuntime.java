/*
 * Runs Lua scripts from every registered script root, phase by phase (mixin, registry, commands,
 * server runtime and client runtime), reloads them on command or on file change, and turns script
 * failures into chat diagnostics. Each phase method first calls ensureScriptsCurrent, which
 * rediscovers scripts and builds a new LuaJEngineBackend only when the runtime is marked dirty or
 * has no engine yet. It then runs the scripts of that phase's type, followed by the phase-named
 * function of every ENTRYPOINT script. Server and client work is kept apart by a separate
 * scheduler and module cache for each side, picked when each script's context is built. Failures
 * go into four bounded deques guarded by diagnosticsLock, and the tick handlers flush the pending
 * ones to players; the client tick also polls .lua modification times to drive a debounced hot
 * reload.
 */
package dev.alrabex.core;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import dev.alrabex.common.enums.RegistrationPhase;
import dev.alrabex.common.enums.ScriptType;
import dev.alrabex.common.enums.Side;
import dev.alrabex.common.mixin.MLuaClassViewer;
import dev.alrabex.common.mixin.MLuaMappingResolvers;
import dev.alrabex.common.mixin.MixinRuleEngine;
import dev.alrabex.core.engine.LuaJEngineBackend;
import dev.alrabex.core.engine.MLuaEngine;
import dev.alrabex.core.require.MLuaModuleCache;
import dev.alrabex.core.scheduler.MLuaTaskScheduler;
import dev.alrabex.core.script.MLuaScript;
import dev.alrabex.core.script.MLuaScriptLoader;
import dev.alrabex.core.script.MLuaScriptRoot;
import dev.alrabex.core.service.MLuaServiceRegistry;
import dev.alrabex.core.signal.MLuaSignal;
import dev.alrabex.loaderapi.LoaderApi;
import dev.alrabex.minecraft.client.MLuaKeybindController;
import dev.alrabex.minecraft.client.MLuaMinecraftClient;
import dev.alrabex.minecraft.command.MLuaCommandRegistry;
import dev.alrabex.minecraft.network.MLuaNetworkManager;
import dev.alrabex.module.MLuaModuleLoader;
import dev.alrabex.modules.attribute.Service.MLuaAttributeService;
import dev.alrabex.modules.bossbar.Service.MLuaBossBarService;
import dev.alrabex.modules.chat.Service.MLuaChatService;
import dev.alrabex.modules.coregui.Service.MLuaGuiService;
import dev.alrabex.modules.enchantment.Service.MLuaEnchantmentService;
import dev.alrabex.modules.events.Service.MLuaEventsService;
import dev.alrabex.modules.loot.Service.MLuaLootTableService;
import dev.alrabex.modules.modal.Service.MLuaModalService;
import dev.alrabex.modules.players.Class.MLuaEntityWrapper;
import dev.alrabex.modules.players.Service.MLuaPlayersService;
import dev.alrabex.modules.quest.Service.MLuaQuestService;
import dev.alrabex.modules.recipe.Service.MLuaRecipeService;
import dev.alrabex.modules.region.Service.MLuaRegionService;
import dev.alrabex.modules.tag.Service.MLuaTagService;
import dev.alrabex.modules.title.Service.MLuaTitleService;
import dev.alrabex.runtime.client.MLuaClientModelManager;
import dev.alrabex.runtime.client.MLuaClientParticleManager;
import dev.alrabex.runtime.client.MLuaClientRenderManager;
import dev.alrabex.runtime.client.MLuaClientSoundManager;
import dev.alrabex.runtime.client.MLuaGeneratedAssetPack;
import dev.alrabex.runtime.data.MLuaDataManager;
import dev.alrabex.runtime.entity.MLuaEntityComponentManager;

import java.io.IOException;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;

import static dev.alrabex.core.MLuaLogger.LOGGER;

/**
 * Owns the MLua runtime: script discovery, phase execution, hot reload and diagnostics.
 */
public final class MLuaRuntime {
    /**
     * Cap on each diagnostics deque; once a ninth message is pushed, pushDiagnostic drops the
     * oldest.
     */
    private static final int MAX_DIAGNOSTICS = 8;
    /**
     * pollClientHotReload scans the script files at most once per this many milliseconds; calls
     * that come sooner only flush diagnostics.
     */
    private static final long HOT_RELOAD_POLL_INTERVAL_MS = 500L;
    /**
     * A detected change must be this old, with no newer change, before the client reloads, so a
     * burst of saves causes one reload.
     */
    private static final long HOT_RELOAD_DEBOUNCE_MS = 900L;
    /**
     * Between full directory walks, only the files found by the last walk are re-checked; new
     * files are seen only after this interval.
     */
    private static final long HOT_RELOAD_FULL_SCAN_INTERVAL_MS = 10_000L;
    /**
     * Created eagerly; get() always returns this one object.
     */
    private static final MLuaRuntime INSTANCE = new MLuaRuntime();

    /**
     * Kept in registration order: bundled roots, then the mlua script directory, then any added
     * later. The module ids here also decide which owners have signals destroyed on reload.
     */
    private final List<MLuaScriptRoot> roots = new ArrayList<>();
    /**
     * Every push to or drain of the four diagnostics deques goes through this lock.
     */
    private final Object diagnosticsLock = new Object();
    private final MLuaScriptLoader loader = new MLuaScriptLoader();
    private final MLuaServiceRegistry services = new MLuaServiceRegistry();
    /**
     * Server and client keep separate module caches, so a client-only reload destroys only the
     * client's modules.
     */
    private final MLuaModuleCache serverModules = new MLuaModuleCache();
    private final MLuaModuleCache clientModules = new MLuaModuleCache();
    /**
     * Ticked by onServerTickEnd and destroyed by the server reload; its client counterpart is
     * ticked by onClientTickEnd and destroyed by reloadClientOnly.
     */
    private final MLuaTaskScheduler serverScheduler = new MLuaTaskScheduler();
    private final MLuaTaskScheduler clientScheduler = new MLuaTaskScheduler();
    /**
     * Pending deques are drained when flushed, so each message is sent once. Recent deques are
     * never drained; they keep the last eight messages, and the server one is replayed by
     * deliverPendingServerDiagnostics.
     */
    private final Deque<String> pendingServerDiagnostics = new ArrayDeque<>();
    private final Deque<String> pendingClientDiagnostics = new ArrayDeque<>();
    private final Deque<String> recentServerDiagnostics = new ArrayDeque<>();
    private final Deque<String> recentClientDiagnostics = new ArrayDeque<>();
    /**
     * Absolute normalized path mapped to its modification time in milliseconds. While it is empty,
     * the next scan only sets a baseline and reports no change.
     */
    private final Map<Path, Long> clientScriptSnapshot = new HashMap<>();
    /**
     * The files found by the last full scan; a tracked scan checks only these paths.
     */
    private final Set<Path> clientTrackedScriptFiles = new HashSet<>();
    /**
     * Replaced as a whole by refreshScripts, and shared by server and client phases.
     */
    private List<MLuaScript> scripts = List.of();
    /**
     * Null until the first refresh, which makes that refresh run even when not dirty.
     */
    private MLuaEngine engine;
    /**
     * Starts true so the first phase to run discovers scripts.
     */
    private boolean scriptsDirty = true;
    private boolean bootstrapped;
    private boolean registryScriptsRan;
    private boolean serverRan;
    private boolean clientRan;
    private boolean lastClientWindowActive;
    /**
     * Set when a scan sees a change and cleared when the reload runs, so a change is not lost
     * across polls while waiting for debounce or window focus.
     */
    private boolean pendingClientHotReload;
    /**
     * Set only by runServerScripts. It stays null before that, so contexts built earlier get a
     * null server and server diagnostics are not flushed.
     */
    private MinecraftServer server;
    /**
     * These three timestamps start at zero, so the first poll always scans, and that scan is a
     * full walk because now minus zero exceeds the full-scan interval.
     */
    private long lastClientWatchPollAt;
    private long lastClientChangeAt;
    private long lastClientFullScanAt;

    public static MLuaRuntime get() {
        return INSTANCE;
    }

    /**
     * Builds "[MLua] <summary>: <detail>", omitting the colon when the detail is blank. Example:
     * summary "Server script 'a' failed" with a LuaError message "x\ny" becomes "[MLua] Server
     * script 'a' failed: x y". It logs the full throwable and queues the text on all four deques,
     * for both sides.
     */
    public void reportRuntimeFailure(String summary, Throwable throwable) {
        String detail = formatThrowableMessage(throwable);
        String message = "[MLua] " + summary + (detail.isBlank() ? "" : ": " + detail);
        LOGGER.error(message, throwable);
        synchronized (diagnosticsLock) {
            pushDiagnostic(pendingServerDiagnostics, message);
            pushDiagnostic(pendingClientDiagnostics, message);
            pushDiagnostic(recentServerDiagnostics, message);
            pushDiagnostic(recentClientDiagnostics, message);
        }
    }

    /**
     * Runs only once; later calls return at once. Roots are registered before the module loader
     * runs, and ensureScriptsCurrent comes last, so the first discovery and engine build happen
     * after modules have loaded and registered their services and listeners.
     */
    public void bootstrap() {
        if (bootstrapped) {
            return;
        }
        bootstrapped = true;
        registerBundledModScriptRoots();
        registerScriptRoot("mlua", LoaderApi.platform().mluaScriptDir());
        registerDefaultServices();
        MLuaModuleLoader.get().loadAll();
        MLuaDocumentation.generate(LoaderApi.platform().gameDir());
        MLuaModuleLoader.get().registerServices(services);
        MLuaModuleLoader.get().registerEventListeners();
        ensureScriptsCurrent();
    }

    /**
     * Marks scripts dirty so the next phase rediscovers them. When the registry phase has already
     * run, it only logs that this root's registry scripts miss the current cycle, since nothing
     * here runs that phase again.
     */
    public void registerScriptRoot(String modId, Path path) {
        roots.add(new MLuaScriptRoot(modId, path));
        scriptsDirty = true;
        if (registryScriptsRan) {
            LOGGER.info("Registered runtime script root for '{}': {}. Registry scripts in this root will not run this load cycle.",
                    modId,
                    path);
        }
    }

    /** A module added after the engine was built: the next phase builds a new engine, whose globals it contributes to. */
    public void markScriptsDirty() {
        scriptsDirty = true;
    }

    /**
     * Goes through registerScriptRoot, so each bundled root also marks scripts dirty.
     */
    private void registerBundledModScriptRoots() {
        LoaderApi.platform().bundledScriptRoots().forEach(root -> {
            registerScriptRoot(root.modId(), root.path());
            LOGGER.info("Registered bundled MLua scripts for '{}': {}", root.modId(), root.path());
        });
    }

    public MLuaServiceRegistry services() {
        return services;
    }

    public MinecraftServer server() {
        return server;
    }

    /**
     * REGISTRY scripts run first, then each ENTRYPOINT script's run_registry, both on the server
     * side with no server. The asset pack is generated afterwards, and registryScriptsRan is set
     * last, so a root added from then on gets the warning log.
     */
    public void runRegistryScripts() {
        ensureScriptsCurrent();
        scripts.stream().filter(script -> script.type() == ScriptType.REGISTRY).forEach(script -> {
            try {
                execute(script, Side.SERVER, RegistrationPhase.REGISTRY, null);
            } catch (LuaError e) {
                LOGGER.error("Registry script '{}' failed and was skipped: {}", script.displayName(), e.getMessage());
                reportRuntimeFailure("Registry script '" + script.displayName() + "' failed", e);
            }
        });
        scripts.stream().filter(script -> script.type() == ScriptType.ENTRYPOINT).forEach(script -> {
            try {
                executeEntrypoint(script, Side.SERVER, RegistrationPhase.REGISTRY, null);
            } catch (LuaError e) {
                LOGGER.error("Registry entrypoint script '{}' failed and was skipped: {}", script.displayName(), e.getMessage());
                reportRuntimeFailure("Registry entrypoint script '" + script.displayName() + "' failed", e);
            }
        });
        MLuaGeneratedAssetPack.generate();
        if (LoaderApi.platform().isClient()) {
            try {
                // Any throwable from this client call is swallowed, so it cannot stop
                // registryScriptsRan from being set.
                MLuaMinecraftClient.instance().method_1521();
            } catch (Throwable ignored) {
            }
        }
        registryScriptsRan = true;
    }

    /**
     * MIXIN and SERVER_MIXIN scripts run on the server side, and CLIENT_MIXIN scripts run on the
     * client side, but only on a client platform. run_mixin entrypoints always run on the server
     * side. The mixin rule engine is told that early bootstrap is done only after all three
     * passes.
     */
    public void runMixinScripts() {
        ensureScriptsCurrent();
        scripts.stream().filter(script ->
                script.type() == ScriptType.MIXIN || script.type() == ScriptType.SERVER_MIXIN).forEach(script -> {
            try {
                execute(script, Side.SERVER, RegistrationPhase.MIXIN, null);
            } catch (LuaError e) {
                LOGGER.error("Mixin script '{}' failed and was skipped: {}", script.displayName(), e.getMessage());
                reportRuntimeFailure("Mixin script '" + script.displayName() + "' failed", e);
            }
        });
        if (LoaderApi.platform().isClient()) {
            scripts.stream().filter(script -> script.type() == ScriptType.CLIENT_MIXIN).forEach(script -> {
                try {
                    execute(script, Side.CLIENT, RegistrationPhase.MIXIN, null);
                } catch (LuaError e) {
                    LOGGER.error("Client mixin script '{}' failed and was skipped: {}", script.displayName(), e.getMessage());
                    reportRuntimeFailure("Client mixin script '" + script.displayName() + "' failed", e);
                }
            });
        }
        scripts.stream().filter(script -> script.type() == ScriptType.ENTRYPOINT).forEach(script -> {
            try {
                executeEntrypoint(script, Side.SERVER, RegistrationPhase.MIXIN, null);
            } catch (LuaError e) {
                LOGGER.error("Mixin entrypoint script '{}' failed and was skipped: {}", script.displayName(), e.getMessage());
                reportRuntimeFailure("Mixin entrypoint script '" + script.displayName() + "' failed", e);
            }
        });
        MixinRuleEngine.markEarlyBootstrapDone();
    }

    /**
     * Acts only on the first call. The server is stored before scripts are refreshed so every
     * runtime context carries it, and serverRan is set before the scripts run, so a nested call
     * returns at once.
     */
    public void runServerScripts(MinecraftServer server) {
        if (serverRan) return;
        this.server = server;
        serverRan = true;
        ensureScriptsCurrent();
        scripts.stream().filter(script -> script.type() == ScriptType.SERVER).forEach(script -> {
            try {
                execute(script, Side.SERVER, RegistrationPhase.RUNTIME, server);
            } catch (LuaError e) {
                LOGGER.error("Server script '{}' failed and was skipped: {}", script.displayName(), e.getMessage());
                reportRuntimeFailure("Server script '" + script.displayName() + "' failed", e);
            }
        });
        scripts.stream().filter(script -> script.type() == ScriptType.ENTRYPOINT).forEach(script -> {
            try {
                executeEntrypoint(script, Side.SERVER, RegistrationPhase.RUNTIME, server);
            } catch (LuaError e) {
                LOGGER.error("Server entrypoint script '{}' failed and was skipped: {}", script.displayName(), e.getMessage());
                reportRuntimeFailure("Server entrypoint script '" + script.displayName() + "' failed", e);
            }
        });
    }

    /**
     * Clears the command registry, lets COMMANDS scripts and then run_commands entrypoints fill
     * it, and attaches it to the dispatcher only at the end. It uses the stored server field,
     * which is null if the server phase has not run.
     */
    public void runCommandScripts(CommandDispatcher<class_2168> dispatcher) {
        ensureScriptsCurrent();
        MLuaCommandRegistry.get().clear();
        scripts.stream().filter(script -> script.type() == ScriptType.COMMANDS).forEach(script -> {
            try {
                execute(script, Side.SERVER, RegistrationPhase.COMMANDS, server);
            } catch (LuaError e) {
                LOGGER.error("Command script '{}' failed and was skipped: {}", script.displayName(), e.getMessage());
                reportRuntimeFailure("Command script '" + script.displayName() + "' failed", e);
            }
        });
        scripts.stream().filter(script -> script.type() == ScriptType.ENTRYPOINT).forEach(script -> {
            try {
                executeEntrypoint(script, Side.SERVER, RegistrationPhase.COMMANDS, server);
            } catch (LuaError e) {
                LOGGER.error("Command entrypoint script '{}' failed and was skipped: {}", script.displayName(), e.getMessage());
                reportRuntimeFailure("Command entrypoint script '" + script.displayName() + "' failed", e);
            }
        });
        MLuaCommandRegistry.get().attach(dispatcher);
    }

    /**
     * Client command scripts run before CLIENT scripts, then run_client entrypoints. The server
     * passed on is whatever the field holds, which is null unless runServerScripts ran in this
     * process.
     */
    public void runClientScriptsOnce() {
        if (clientRan) return;
        clientRan = true;
        ensureScriptsCurrent();
        runClientCommandScripts();
        scripts.stream().filter(script -> script.type() == ScriptType.CLIENT).forEach(script -> {
            try {
                execute(script, Side.CLIENT, RegistrationPhase.RUNTIME, server);
            } catch (LuaError e) {
                LOGGER.error("Client script '{}' failed and was skipped: {}", script.displayName(), e.getMessage());
                reportRuntimeFailure("Client script '" + script.displayName() + "' failed", e);
            }
        });
        scripts.stream().filter(script -> script.type() == ScriptType.ENTRYPOINT).forEach(script -> {
            try {
                executeEntrypoint(script, Side.CLIENT, RegistrationPhase.RUNTIME, server);
            } catch (LuaError e) {
                LOGGER.error("Client script '{}' failed and was skipped: {}", script.displayName(), e.getMessage());
                reportRuntimeFailure("Client entrypoint script '" + script.displayName() + "' failed", e);
            }
        });
    }

    /**
     * Builds a fresh context for each script, with the side choosing the scheduler and module
     * cache. Only SERVER and CLIENT scripts in the RUNTIME phase use executeResumable; a COMMANDS
     * script run with Side.CLIENT, for example, takes plain execute.
     */
    private void execute(MLuaScript script, Side side, RegistrationPhase phase, MinecraftServer server) {
        MLuaContext context = new MLuaContext(
                script,
                side,
                phase,
                services,
                side == Side.SERVER ? serverScheduler : clientScheduler,
                side == Side.SERVER ? serverModules : clientModules,
                server,
                LoaderApi.platform().mluaDataDir()
        );
        LOGGER.info("Loading script {}", script.displayName());
        if (phase == RegistrationPhase.RUNTIME
                && (script.type() == ScriptType.SERVER || script.type() == ScriptType.CLIENT)) {
            engine.executeResumable(script, context);
        } else {
            engine.execute(script, context);
        }
    }

    /**
     * The context is built before the name check. The load is logged only when
     * engine.executeEntrypoint returns true.
     */
    private void executeEntrypoint(MLuaScript script, Side side, RegistrationPhase phase, MinecraftServer server) {
        MLuaContext context = new MLuaContext(
                script,
                side,
                phase,
                services,
                side == Side.SERVER ? serverScheduler : clientScheduler,
                side == Side.SERVER ? serverModules : clientModules,
                server,
                LoaderApi.platform().mluaDataDir()
        );
        String entrypointName = entrypointName(side, phase);
        if (entrypointName == null) return;
        if (engine.executeEntrypoint(script, context, entrypointName)) {
            LOGGER.info("Loading script {}#{}", script.displayName(), entrypointName);
        }
    }

    /**
     * The phase is checked before the side. MIXIN, REGISTRY and COMMANDS give the same name on
     * either side, and only RUNTIME depends on the side: Side.CLIENT gives run_client and
     * Side.SERVER gives run_server.
     */
    private String entrypointName(Side side, RegistrationPhase phase) {
        if (phase == RegistrationPhase.MIXIN) return "run_mixin";
        if (phase == RegistrationPhase.REGISTRY) return "run_registry";
        if (phase == RegistrationPhase.COMMANDS) return "run_commands";
        if (side == Side.CLIENT) return "run_client";
        return side == Side.SERVER ? "run_server" : null;
    }

    private void ensureScriptsCurrent() {
        refreshScripts(false);
    }

    private void forceRefreshScripts() {
        refreshScripts(true);
    }

    /**
     * Skips work unless forced, dirty or engineless. Otherwise it rediscovers scripts across all
     * roots and builds a new engine over the new list, replacing both fields for every later
     * phase.
     */
    private void refreshScripts(boolean force) {
        if (!force && !scriptsDirty && engine != null) return;
        scripts = loader.discover(roots);
        engine = new LuaJEngineBackend(scripts);
        scriptsDirty = false;
    }

    /**
     * Sends the recent server messages, up to eight, without draining them, so each call replays
     * the same history. The copy is taken under the lock and the sending happens outside it.
     */
    public void deliverPendingServerDiagnostics(class_3222 player) {
        List<String> messages;
        synchronized (diagnosticsLock) {
            messages = new ArrayList<>(recentServerDiagnostics);
        }
        for (String message : messages) {
            player.method_43496(class_2561.method_43470(message));
        }
    }

    /**
     * Drains the pending queue once and sends every message to each player in the server's list.
     * Drained messages are gone even when no player is online.
     */
    private void flushPendingServerDiagnostics() {
        if (server == null) return;
        List<String> messages = drainDiagnostics(pendingServerDiagnostics);
        if (messages.isEmpty()) return;
        for (class_3222 player : server.method_3760().method_14571()) {
            for (String message : messages) {
                player.method_43496(class_2561.method_43470(message));
            }
        }
    }

    /**
     * Returns before draining when no local player is available, whether localPlayer throws
     * IllegalStateException or returns null, so client messages wait in the queue until a player
     * exists.
     */
    private void flushPendingClientDiagnostics() {
        class_746 player;
        try {
            player = MLuaMinecraftClient.localPlayer();
        } catch (IllegalStateException ignored) {
            return;
        }
        if (player == null) return;
        for (String message : drainDiagnostics(pendingClientDiagnostics)) {
            player.method_7353(class_2561.method_43470(message), false);
        }
    }

    /**
     * Copying and clearing under one hold of the lock means a message pushed between the two steps
     * cannot be lost.
     */
    private List<String> drainDiagnostics(Deque<String> source) {
        List<String> drained;
        synchronized (diagnosticsLock) {
            drained = new ArrayList<>(source);
            source.clear();
        }
        return drained;
    }

    /**
     * Callers must hold diagnosticsLock. Only a message equal to the last one is skipped; pushes
     * A, A, B, A leave A, B, A. Pushing past eight removes from the front.
     */
    private void pushDiagnostic(Deque<String> queue, String message) {
        if (!queue.isEmpty() && message.equals(queue.peekLast())) return;
        queue.addLast(message);
        while (queue.size() > MAX_DIAGNOSTICS) {
            queue.removeFirst();
        }
    }

    /**
     * Null gives an empty detail, a null or blank message gives the simple class name such as
     * "NullPointerException", and anything else has its CR and LF turned into spaces and is then
     * trimmed.
     */
    private String formatThrowableMessage(Throwable throwable) {
        if (throwable == null) return "";
        String message = throwable.getMessage();
        if (message == null || message.isBlank()) return throwable.getClass().getSimpleName();
        return message.replace('\n', ' ').replace('\r', ' ').trim();
    }

    /**
     * Example: a change seen at t=1000 sets lastClientChangeAt. A poll at t=1500 with no further
     * change waits, and the first focused poll at or after t=1900 reloads. A change seen at t=1500
     * would move that point to t=2400.
     */
    public void pollClientHotReload() {
        long now = System.currentTimeMillis();
        if (now - lastClientWatchPollAt < HOT_RELOAD_POLL_INTERVAL_MS) {
            flushPendingClientDiagnostics();
            return;
        }
        lastClientWatchPollAt = now;

        boolean windowActive = isClientWindowActive();
        // The scan runs even while the window is unfocused, so changes are recorded and reloaded
        // once focus returns.
        boolean changed = refreshClientScriptSnapshot(now);
        if (changed) {
            pendingClientHotReload = true;
            lastClientChangeAt = now;
        }
        // Reload only while the window has focus and once changes have settled.
        if (windowActive && pendingClientHotReload && now - lastClientChangeAt >= HOT_RELOAD_DEBOUNCE_MS) {
            pendingClientHotReload = false;
            LOGGER.info("[MLua] Script changes detected. Reloading client scripts.");
            reloadClientOnly();
            synchronized (diagnosticsLock) {
                pushDiagnostic(pendingClientDiagnostics, "[MLua] Script changes detected. Client scripts reloaded.");
            }
        }
        // Stored so that isClientWindowActive can fall back on the last known focus state.
        lastClientWindowActive = windowActive;
        flushPendingClientDiagnostics();
    }

    /**
     * Uses the cheaper tracked scan within ten seconds of the last full walk if any files are
     * tracked, and walks everything otherwise. Map equality counts an added file, a removed file
     * or a changed modification time as a change. The snapshot is then replaced by the new scan.
     */
    private boolean refreshClientScriptSnapshot(long now) {
        Map<Path, Long> current = (now - lastClientFullScanAt < HOT_RELOAD_FULL_SCAN_INTERVAL_MS
                && !clientTrackedScriptFiles.isEmpty())
                ? scanTrackedClientScriptFiles()
                : scanAllClientScriptFiles();
        if (clientScriptSnapshot.isEmpty()) {
            clientScriptSnapshot.putAll(current);
            return false;
        }
        boolean changed = !clientScriptSnapshot.equals(current);
        clientScriptSnapshot.clear();
        clientScriptSnapshot.putAll(current);
        return changed;
    }

    /**
     * Any tracked file that is gone, no longer regular or unreadable makes the scan fall back to a
     * full walk, so deletions and renames are picked up at once.
     */
    private Map<Path, Long> scanTrackedClientScriptFiles() {
        Map<Path, Long> current = new HashMap<>();
        List<Path> missing = new ArrayList<>();
        for (Path path : clientTrackedScriptFiles) {
            try {
                if (Files.isRegularFile(path)) {
                    current.put(path, Files.getLastModifiedTime(path).toMillis());
                } else {
                    missing.add(path);
                }
            } catch (IOException ignored) {
                missing.add(path);
            }
        }
        if (!missing.isEmpty()) {
            return scanAllClientScriptFiles();
        }
        return current;
    }

    /**
     * Walks only directory roots on the default "file" file system and keeps files whose names end
     * in ".lua" in any case, so "Main.LUA" counts. A file whose time cannot be read is left out,
     * and a root that fails to walk is logged and skipped. The walk resets the tracked set and the
     * full-scan clock.
     */
    private Map<Path, Long> scanAllClientScriptFiles() {
        Map<Path, Long> current = new HashMap<>();
        for (MLuaScriptRoot root : roots) {
            if (!isWatchableRoot(root.path())) continue;
            try (Stream<Path> stream = Files.walk(root.path())) {
                stream.filter(Files::isRegularFile)
                        .filter(path -> path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".lua"))
                        .sorted(Comparator.comparing(Path::toString))
                        .forEach(path -> {
                            try {
                                current.put(path.toAbsolutePath().normalize(), Files.getLastModifiedTime(path).toMillis());
                            } catch (IOException ignored) {
                            }
                        });
            } catch (IOException exception) {
                LOGGER.warn("[MLua] Failed to scan script root for hot reload: {}", root.path(), exception);
            }
        }
        clientTrackedScriptFiles.clear();
        clientTrackedScriptFiles.addAll(current.keySet());
        lastClientFullScanAt = System.currentTimeMillis();
        return current;
    }

    /**
     * A file system provider that cannot be found makes the root unwatchable instead of throwing.
     */
    private boolean isWatchableRoot(Path path) {
        try {
            return Files.isDirectory(path) && "file".equalsIgnoreCase(path.getFileSystem().provider().getScheme());
        } catch (FileSystemNotFoundException ignored) {
            return false;
        }
    }

    /**
     * Any throwable from the client call returns the last stored focus state, so a failing query
     * neither starts nor blocks a reload on its own.
     */
    private boolean isClientWindowActive() {
        try {
            return MLuaMinecraftClient.instance().method_1569();
        } catch (Throwable ignored) {
            return lastClientWindowActive;
        }
    }

    private void registerDefaultServices() {
    }

    /**
     * Registers the built-in /mlua command and runs the command scripts.
     */
    public void onRegisterCommands(CommandDispatcher<class_2168> dispatcher) {
        registerMLuaCommand(dispatcher);
        runCommandScripts(dispatcher);
    }

    /**
     * Registers /mlua reload, /mlua inspect <class> and /mlua viewclass <class>; the last two run
     * the same handler, and each branch returns 1.
     */
    private void registerMLuaCommand(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("mlua")
                .then(class_2170.method_9247("reload")
                        .executes(context -> {
                            executeReload(context.getSource());
                            return 1;
                        }))
                .then(class_2170.method_9247("inspect")
                        .then(class_2170.method_9244("class", StringArgumentType.word())
                                .executes(context -> {
                                    inspectClass(context.getSource(), StringArgumentType.getString(context, "class"));
                                    return 1;
                                }))
                )
                .then(class_2170.method_9247("viewclass")
                        .then(class_2170.method_9244("class", StringArgumentType.word())
                                .executes(context -> {
                                    inspectClass(context.getSource(), StringArgumentType.getString(context, "class"));
                                    return 1;
                                })))
        );
    }

    /**
     * Maps the given name through the current mapping resolver, then tries the mapped name before
     * the given one with Class.forName and no class initialization, on the context class loader.
     * Any throwable is reported to the source as "Inspect failed".
     */
    private void inspectClass(class_2168 source, String canonicalName) {
        try {
            String runtimeName = MLuaMappingResolvers.current().mapClassName(canonicalName);
            Class<?> type = null;
            for (String candidate : new String[]{runtimeName, canonicalName}) {
                try {
                    type = Class.forName(candidate, false, Thread.currentThread().getContextClassLoader());
                    break;
                } catch (ClassNotFoundException ignored) {
                }
            }
            if (type == null) {
                source.method_9213(class_2561.method_43470("[MLua] Class not found: " + canonicalName));
                return;
            }
            // Effectively final copy so the message lambdas below can capture it.
            Class<?> resolvedType = type;
            // Splits on any line break, and blank lines are skipped below so each chat line has
            // text.
            String[] lines = MLuaClassViewer.renderLua(resolvedType).split("\\R");
            source.method_9226(() -> class_2561.method_43470("[MLua] Class view: " + canonicalName + " (runtime: " + resolvedType.getName() + ")"), false);
            for (String line : lines) {
                if (line.isBlank()) continue;
                source.method_9226(() -> class_2561.method_43470(line), false);
            }
        } catch (Throwable throwable) {
            source.method_9213(class_2561.method_43470("[MLua] Inspect failed: " + throwable.getMessage()));
        }
    }

    /**
     * A source that passes method_9259(4) gets a full server reload. Any other source that has a
     * player asks only that player's client to reload, and a source with neither does nothing. The
     * mixin, registry and one-shot flags are not rerun or reset.
     */
    private void executeReload(class_2168 source) {
        if (source.method_9259(4)) {
            source.method_9226(() -> class_2561.method_43470("[MLua] Reloading server scripts..."), true);
            // All service, entity, cache, scheduler, module and signal state is torn down before
            // forceRefreshScripts, so the rebuilt scripts register into empty state.
            MLuaEnchantmentService.DestroyAll();
            MLuaLootTableService.DestroyAll();
            MLuaModalService.DestroyAll();
            MLuaTagService.DestroyAll();
            MLuaQuestService.DestroyAll();
            MLuaTitleService.DestroyAll();
            MLuaRegionService.DestroyAll();
            MLuaRecipeService.DestroyAll();
            MLuaBossBarService.DestroyAll();
            MLuaAttributeService.DestroyAll();
            MLuaEntityComponentManager.clearAll(null);
            MLuaEntityWrapper.clearCache();
            MLuaDataManager.clearClientCache();
            serverScheduler.Destroy();
            serverModules.Destroy();
            // Destroys the signals of each root's module id, then the ones with no owner.
            destroySharedSignalsForAllOwners();
            forceRefreshScripts();
            MLuaModuleLoader.get().onReload();
            scripts.stream().filter(script -> script.type() == ScriptType.SERVER).forEach(script -> {
                try {
                    execute(script, Side.SERVER, RegistrationPhase.RUNTIME, server);
                } catch (LuaError e) {
                    LOGGER.error("Server script '{}' failed during reload: {}", script.displayName(), e.getMessage());
                    reportRuntimeFailure("Server script '" + script.displayName() + "' failed during reload", e);
                }
            });
            scripts.stream().filter(script -> script.type() == ScriptType.ENTRYPOINT).forEach(script -> {
                try {
                    executeEntrypoint(script, Side.SERVER, RegistrationPhase.RUNTIME, server);
                } catch (LuaError e) {
                    LOGGER.error("Server entrypoint script '{}' failed during reload: {}", script.displayName(), e.getMessage());
                    reportRuntimeFailure("Server entrypoint script '" + script.displayName() + "' failed during reload", e);
                }
            });
            // Commands rerun only once a server is stored, using the dispatcher it returns.
            if (server != null) {
                MLuaCommandRegistry.get().clear();
                runCommandScripts(server.method_3734().method_9235());
            }
            // Clients are told only after server scripts and commands have rebuilt.
            MLuaNetworkManager.get().sendReloadToAll();
            source.method_9226(() -> class_2561.method_43470("[MLua] Server reload complete."), true);
        } else {
            class_3222 player = source.method_44023();
            if (player != null) {
                source.method_9226(() -> class_2561.method_43470("[MLua] Reloading client scripts..."), true);
                MLuaNetworkManager.get().sendClientReload(player);
            }
        }
    }

    /**
     * Mirrors the server reload using the client scheduler and module cache; server state is left
     * alone: the server-side services keep theirs, and signals lose only the client scripts'
     * listeners. Client command scripts run again before CLIENT scripts.
     */
    public void reloadClientOnly() {
        // The GUI service may not exist yet, so it is cleared only when present.
        if (MLuaGuiService.getInstance() != null) {
            MLuaGuiService.getInstance().clear();
        }
        MLuaClientRenderManager.clearAll();
        MLuaClientParticleManager.clearAll();
        MLuaClientModelManager.clearAll();
        MLuaClientSoundManager.clearAll();
        MLuaModalService.DestroyAll();
        MLuaEntityComponentManager.clearAll(Side.CLIENT);
        MLuaEntityWrapper.clearCache();
        MLuaDataManager.clearClientCache();
        clientScheduler.Destroy();
        clientModules.Destroy();
        // Only client listeners are removed from signals, so server-side listeners survive a
        // client reload.
        MLuaSignal.destroyAll(Side.CLIENT);
        // Rebuilds the shared script list and engine, which the server phases also use from now
        // on.
        forceRefreshScripts();
        runClientCommandScripts();
        scripts.stream().filter(script -> script.type() == ScriptType.CLIENT).forEach(script -> {
            try {
                execute(script, Side.CLIENT, RegistrationPhase.RUNTIME, server);
            } catch (LuaError e) {
                LOGGER.error("Client script '{}' failed during reload: {}", script.displayName(), e.getMessage());
                reportRuntimeFailure("Client script '" + script.displayName() + "' failed during reload", e);
            }
        });
        scripts.stream().filter(script -> script.type() == ScriptType.ENTRYPOINT).forEach(script -> {
            try {
                executeEntrypoint(script, Side.CLIENT, RegistrationPhase.RUNTIME, server);
            } catch (LuaError e) {
                LOGGER.error("Client entrypoint script '{}' failed during reload: {}", script.displayName(), e.getMessage());
                reportRuntimeFailure("Client entrypoint script '" + script.displayName() + "' failed during reload", e);
            }
        });
    }

    /**
     * Clears only client command callbacks and runs COMMANDS scripts on the client side; no
     * entrypoints run here. It does not refresh scripts itself, so callers refresh first.
     */
    private void runClientCommandScripts() {
        MLuaCommandRegistry.get().clearClientCallbacks();
        scripts.stream().filter(script -> script.type() == ScriptType.COMMANDS).forEach(script -> {
            try {
                execute(script, Side.CLIENT, RegistrationPhase.COMMANDS, server);
            } catch (LuaError e) {
                LOGGER.error("Client command script '{}' failed and was skipped: {}", script.displayName(), e.getMessage());
                reportRuntimeFailure("Client command script '" + script.displayName() + "' failed", e);
            }
        });
    }

    /**
     * The scheduler runs before SERVER_TICK fires with a fixed 0.05, and diagnostics are flushed
     * last, so failures raised during this tick reach players in the same tick.
     */
    public void onServerTickEnd() {
        serverScheduler.tick();
        MLuaEntityWrapper.cleanCache();
        MLuaEntityComponentManager.tick(Side.SERVER);
        MLuaEventsService.SERVER_TICK.fire(LuaValue.valueOf(0.05));
        flushPendingServerDiagnostics();
    }

    /**
     * Ends with the hot-reload poll, which also flushes client diagnostics, so a reload starts
     * only after this tick's scheduled tasks and events have run.
     */
    public void onClientTickEnd() {
        clientScheduler.tick();
        MLuaEntityWrapper.cleanCache();
        MLuaKeybindController.tick();
        MLuaEntityComponentManager.tick(Side.CLIENT);
        MLuaEventsService.CLIENT_TICK.fire(LuaValue.valueOf(0.05));
        pollClientHotReload();
    }

    private void destroySharedSignalsForAllOwners() {
        for (String ownerModId : registeredOwnerModIds()) {
            MLuaEventsService.DestroyAll(ownerModId);
            MLuaPlayersService.DestroyAll(ownerModId);
            MLuaChatService.DestroyAll(ownerModId);
        }
        MLuaEventsService.DestroyAll();
        MLuaPlayersService.DestroyAll();
        MLuaChatService.DestroyAll();
    }

    /**
     * A set, so two roots with the same module id cause one DestroyAll call per service for that
     * id.
     */
    private Set<String> registeredOwnerModIds() {
        Set<String> ownerModIds = new HashSet<>();
        for (MLuaScriptRoot root : roots) {
            ownerModIds.add(root.modId());
        }
        return ownerModIds;
    }
}
