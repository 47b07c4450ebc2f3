/*
 * Carries what one script run needs: the script, side, registration phase, services, task
 * scheduler, module cache, server and files root, all fixed at construction. Engine code reads it
 * through MLuaContextView or directly, and withScript derives a copy for a required module that
 * keeps every other field, so a Require chain shares one module cache and one scheduler.
 */
package dev.alrabex.core;

import dev.alrabex.common.enums.RegistrationPhase;
import dev.alrabex.common.enums.ScriptType;
import dev.alrabex.common.enums.Side;
import dev.alrabex.core.require.MLuaModuleCache;
import dev.alrabex.core.scheduler.MLuaTaskScheduler;
import dev.alrabex.core.script.MLuaScript;
import dev.alrabex.core.service.MLuaServiceRegistry;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public final class MLuaContext implements MLuaContextView {
    private final MLuaScript script;
    private final Side side;
    private final RegistrationPhase phase;
    private final MLuaServiceRegistry services;
    private final MLuaTaskScheduler scheduler;
    private final MLuaModuleCache moduleCache;
    /**
     * May be null; server() then falls back to the runtime's server for server-side contexts.
     */
    private final MinecraftServer server;
    /**
     * Base folder shared by all mods; filesRoot() appends the owning mod id to it.
     */
    private final Path filesRoot;

    public MLuaContext(
            MLuaScript script,
            Side side,
            RegistrationPhase phase,
            MLuaServiceRegistry services,
            MLuaTaskScheduler scheduler,
            MLuaModuleCache moduleCache,
            MinecraftServer server,
            Path filesRoot
    ) {
        this.script = script;
        this.side = side;
        this.phase = phase;
        this.services = services;
        this.scheduler = scheduler;
        this.moduleCache = moduleCache;
        this.server = server;
        this.filesRoot = filesRoot;
    }

    /**
     * script, services and moduleCache are not on MLuaContextView, so view holders cannot reach
     * them.
     */
    public MLuaScript script() {
        return script;
    }

    @Override
    public String ownerModId() {
        return script.ownerModId();
    }

    @Override
    public Side side() {
        return side;
    }

    @Override
    public RegistrationPhase phase() {
        return phase;
    }

    public MLuaServiceRegistry services() {
        return services;
    }

    /**
     * Returns the full scheduler type, narrowing the view interface's MLuaTaskSchedulerView return
     * type.
     */
    @Override
    public MLuaTaskScheduler scheduler() {
        return scheduler;
    }

    public MLuaModuleCache moduleCache() {
        return moduleCache;
    }

    /**
     * A server-side context made before the server started (the registry and commands phases)
     * sees the runtime's live server.
     */
    @Override
    public MinecraftServer server() {
        // The stored server is returned whenever it is set or the side is not SERVER, so a client
        // context with no server yields null; only a server context with a null server asks
        // MLuaRuntime.
        return server != null || side != Side.SERVER ? server : MLuaRuntime.get().server();
    }

    @Override
    public Path filesRoot() {
        // The owner id is read from the current script on each call, e.g. root /data/files and
        // owner "mymod" give /data/files/mymod.
        return filesRoot.resolve(ownerModId());
    }

    @Override
    public boolean isClient() {
        return side == Side.CLIENT;
    }

    @Override
    public boolean isServer() {
        return side == Side.SERVER;
    }

    @Override
    public boolean isRegistration() {
        // Every phase other than RUNTIME counts as registration.
        return phase != RegistrationPhase.RUNTIME;
    }

    @Override
    public boolean isPhase(RegistrationPhase phase) {
        return this.phase == phase;
    }

    @Override
    public boolean isScriptType(ScriptType type) {
        return script.type() == type;
    }

    /**
     * LuaJEngineBackend.require uses this so a module runs as its own script, and its relative
     * Requires resolve from its own path, while side, phase, scheduler and module cache stay the
     * caller's.
     */
    public MLuaContext withScript(MLuaScript script) {
        return new MLuaContext(script, side, phase, services, scheduler, moduleCache, server, filesRoot);
    }
}
