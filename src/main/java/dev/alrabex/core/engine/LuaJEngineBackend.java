/*
 * Runs scripts on LuaJ after passing their source through the Luau transpiler. Each run binds the
 * context into the shared globals, loads the transpiled chunk and snapshots the five run_* globals
 * before and after, restoring the earlier values so one script's entrypoint functions never stay
 * visible to the next. executeEntrypoint looks a named function up in the script's returned table
 * or those snapshots, ENTRYPOINT scripts being evaluated only once. require resolves a path to an
 * owner and module id, serves the context's module cache or executes the module under a derived
 * context. The static helpers let callbacks run under the context of the script that defined them.
 */
package dev.alrabex.core.engine;

import dev.alrabex.common.enums.ScriptType;
import dev.alrabex.core.MLuaContext;
import dev.alrabex.core.MLuaLogger;
import dev.alrabex.core.script.MLuaScript;
import dev.alrabex.module.MLuaModuleLoader;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaClosure;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaThread;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

/**
 * One Globals instance is shared by all scripts. Every public method is synchronized because each
 * run rebinds that shared state and currentContext; executeResumable holds the lock only while it
 * binds, not while its coroutine runs.
 */
public final class LuaJEngineBackend implements MLuaEngineBackend {
    /**
     * Shared by all runs; every evaluation transpiles the source again, only ENTRYPOINT results
     * are cached.
     */
    private static final MLuaLuauTranspiler TRANSPILER = new MLuaLuauTranspiler();
    /**
     * The only globals snapshotted around runs and the only keys entrypointContainer looks up; a
     * new entrypoint name must be added here to be found.
     */
    private static final String[] ENTRYPOINT_NAMES = new String[] {
            "run_mixin",
            "run_registry",
            "run_commands",
            "run_server",
            "run_client"
    };

    /**
     * Every known script; require and resolveRequire search it in list order, so the first of two
     * matching scripts wins.
     */
    private final List<MLuaScript> scripts;
    /**
     * Created by globals() on first use and reused by every later run.
     */
    private Globals sharedGlobals;
    /**
     * Context of the run in progress; each run saves and restores it, so after a nested Require
     * finishes, the outer script's later Requires resolve from the outer script again.
     */
    private MLuaContext currentContext;
    /**
     * Set on every bind and, unlike currentContext, never restored.
     */
    private MLuaContext lastContext;

    public LuaJEngineBackend(List<MLuaScript> scripts) {
        this.scripts = scripts;
    }

    @Override
    public String name() {
        return "MLua";
    }

    @Override
    public synchronized MLuaValue execute(MLuaScript script, MLuaContext context) {
        MLuaContext previousContext = currentContext;
        try {
            // For an ENTRYPOINT script already evaluated, this returns the cached first result
            // without running the chunk again.
            LuaValue result = evaluate(script, context).result();
            return new MLuaValue(result);
        } catch (LuaError error) {
            MLuaLogger.LOGGER.error("""
                    Script error in {}
                    Type: {}
                    Side: {}
                    Phase: {}
                    Error: {}
                    Require chain:
                    {}""", script.displayName(), script.type(), context.side(), context.phase(), error.getMessage(), requireChain(context));
            throw error;
        } finally {
            currentContext = previousContext;
        }
    }

    @Override
    public MLuaValue executeResumable(MLuaScript script, MLuaContext context) {
        // The lock is taken in three short sections only: binding plus snapshot, restoring
        // entrypoints, and restoring currentContext.
        MLuaContext previousContext = currentContext;
        try {
            Globals globals;
            LuaTable previousEntrypoints;
            synchronized (this) {
                globals = globals(context);
                previousEntrypoints = snapshotEntrypoints(globals);
            }
            try {
                String source = TRANSPILER.transpile(script.source());
                LuaValue chunk = globals.load(source, script.displayName());
                LuaThread thread = new LuaThread(globals, chunk);
                // The first resume runs until the script yields or ends. arg1 is the success flag,
                // and the yielded or returned values follow. It runs outside the lock: LuaJ runs
                // the coroutine on another Java thread, and a Require from there takes the lock.
                Varargs result = thread.resume(LuaValue.NONE);
                // A false flag means the chunk raised an error before its first yield; rethrowing
                // it as LuaError routes it to the shared logging below.
                if (!result.arg1().toboolean()) {
                    throw new LuaError(result.arg(2).tojstring());
                }
                context.scheduler().scheduleResumableThread(globals, thread, result);
                // Example: "return 5" resumes to (true, 5), giving 5; a script ending with no
                // values resumes to (true) alone, giving nil.
                LuaValue value = result.narg() >= 2 ? result.arg(2) : LuaValue.NIL;
                return new MLuaValue(value);
            } finally {
                synchronized (this) {
                    // Runs even when the resume fails, so the run_* globals never keep this
                    // script's definitions.
                    restoreEntrypoints(globals, previousEntrypoints);
                }
            }
        } catch (LuaError error) {
            MLuaLogger.LOGGER.error("""
                    Script error in {}
                    Type: {}
                    Side: {}
                    Phase: {}
                    Error: {}
                    Require chain:
                    {}""", script.displayName(), script.type(), context.side(), context.phase(), error.getMessage(), requireChain(context));
            throw error;
        } finally {
            // Taken because the synchronized methods read and write currentContext.
            synchronized (this) {
                currentContext = previousContext;
            }
        }
    }

    @Override
    public synchronized boolean executeEntrypoint(MLuaScript script, MLuaContext context, String entrypointName) {
        MLuaContext previousContext = currentContext;
        try {
            ScriptEvaluation evaluation = evaluate(script, context);
            LuaValue entrypoints = entrypointContainer(evaluation);
            LuaValue function = entrypoints.get(entrypointName);
            if (function.isnil()) {
                return false;
            }
            if (!function.isfunction()) {
                throw new LuaError("[MLua] Entrypoint '" + entrypointName + "' in " + script.displayName() + " must be a function.");
            }
            // The function receives a Lua table built from the context, and its return value is
            // discarded.
            function.call(MLuaLuaBindings.scriptContextTable(context));
            return true;
        } catch (LuaError error) {
            MLuaLogger.LOGGER.error("""
                    Script error in {}
                    Type: {}
                    Side: {}
                    Phase: {}
                    Error: {}
                    Require chain:
                    {}""", script.displayName(), script.type(), context.side(), context.phase(), error.getMessage(), requireChain(context));
            throw error;
        } finally {
            currentContext = previousContext;
        }
    }

    @Override
    public synchronized MLuaValue require(String path, MLuaContext context) {
        ResolvedModule resolved = resolveRequire(path, context.script());
        String id = resolved.cacheId();
        if (context.moduleCache().contains(id)) {
            return context.moduleCache().get(id);
        }

        // Only MODULE, REGISTRY and ENTRYPOINT scripts qualify, and both owner and module id must
        // match, e.g. ("mymod", "lib.util") for cache id "mymod.lib.util".
        MLuaScript module = scripts.stream()
                .filter(script -> script.type() == ScriptType.MODULE || script.type() == ScriptType.REGISTRY || script.type() == ScriptType.ENTRYPOINT)
                .filter(script -> script.ownerModId().equals(resolved.ownerModId()))
                .filter(script -> script.moduleId().equals(resolved.moduleId()))
                .findFirst()
                .orElseThrow(() -> new LuaError("[MLua] Require could not find module '" + path + "' resolved as '" + id + "' from " + context.script().displayName()));

        // enter and exit bracket the run, exit in finally; put runs only when execute returns, so
        // this method stores nothing for a module that throws.
        context.moduleCache().enter(id);
        try {
            // execute is synchronized too; Java monitors are reentrant, so the lock already held
            // here does not block it.
            MLuaValue value = execute(module, context.withScript(module));
            context.moduleCache().put(id, value);
            return value;
        } finally {
            context.moduleCache().exit(id);
        }
    }

    /**
     * Every caller holds this object's monitor; each call rebinds the context globals even when
     * the globals already exist.
     */
    private Globals globals(MLuaContext context) {
        if (sharedGlobals == null) {
            sharedGlobals = createGlobals();
        }
        configureContextGlobals(sharedGlobals, context);
        currentContext = context;
        lastContext = context;
        return sharedGlobals;
    }

    private Globals createGlobals() {
        // Starts from the full JSE library set; the entries set below replace or add to it.
        Globals globals = JsePlatform.standardGlobals();
        // warn and print log through the MLua logger at warn and info level instead of writing to
        // standard output.
        globals.set("warn", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                MLuaLogger.LOGGER.warn(luaArgs(args));
                return LuaValue.NONE;
            }
        });
        globals.set("print", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                MLuaLogger.LOGGER.info(luaArgs(args));
                return LuaValue.NONE;
            }
        });
        globals.set("typeof", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                return MLuaLuauTypes.typeName(args.arg1());
            }
        });
        globals.set("assert", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // On a truthy first argument all arguments come back unchanged, e.g. assert(x,
                // "msg") returns x, "msg"; otherwise the second argument, or a default text,
                // becomes the error.
                if (!args.arg1().toboolean()) {
                    throw new LuaError(args.narg() > 1 ? args.arg(2).tojstring() : "assertion failed!");
                }
                return args;
            }
        });
        globals.set("Require", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // The bound context covers calls after the starting run has restored
                // currentContext to null, such as a scheduled task or resumed coroutine, since the
                // scheduler binds its context first.
                MLuaContext requireContext = currentContext != null ? currentContext : MLuaLuaBindings.boundContext(sharedGlobals);
                if (requireContext == null) {
                    throw new LuaError("[MLua] Require called without an active script context");
                }
                MLuaValue value = require(args.checkjstring(1), requireContext);
                Object raw = value.raw();
                // A raw value that is not a LuaValue reaches the script as nil.
                return raw instanceof LuaValue lua ? lua : LuaValue.NIL;
            }
        });
        globals.set("Signal", MLuaLuaBindings.signalTable(globals, lastContext != null ? lastContext.scheduler() : null));
        MLuaLuauTypes.install(globals);
        // Added after the built-ins, so module contributions can replace any of them.
        MLuaModuleLoader.get().contributeGlobals(globals);
        return globals;
    }

    /**
     * task and wait are reset per call so they use this context's scheduler. Signals and the
     * scheduler call this too, so a listener or task runs with the context of the script that
     * connected or scheduled it.
     */
    public static void configureContextGlobals(Globals globals, MLuaContext context) {
        // Context is bound first and module contributions come last, after task, wait and
        // Minecraft are replaced; wait is the same function as task.wait.
        MLuaLuaBindings.bindContext(globals, context);
        LuaTable task = MLuaLuaBindings.taskTable(context.scheduler(), globals);
        globals.set("task", task);
        globals.set("wait", task.get("wait"));
        globals.set("Minecraft", MLuaLuaBindings.minecraftTable(context));
        MLuaModuleLoader.get().contributeContextGlobals(globals, context);
    }

    /**
     * Runs call with the given context bound in globals, then binds the context bound before
     * again. A null context rebinds nothing.
     */
    public static <T> T inContext(Globals globals, MLuaContext context, Supplier<T> call) {
        // Example: with A bound and B given, B is bound for the call and A afterwards; if B is
        // already bound nothing changes; if nothing was bound, B stays bound after the call.
        MLuaContext previous = MLuaLuaBindings.boundContext(globals);
        boolean rebind = context != null && context != previous;
        if (rebind) configureContextGlobals(globals, context);
        try {
            return call.get();
        } finally {
            if (rebind && previous != null) configureContextGlobals(globals, previous);
        }
    }

    /** The globals a Lua function was defined in (null for a Java function). */
    public static Globals globalsOf(LuaValue function) {
        try {
            // Reads LuaClosure's private globals field by reflection; if the field cannot be read
            // the result is null.
            Field field = LuaClosure.class.getDeclaredField("globals");
            field.setAccessible(true);
            return function.isclosure() ? (Globals) field.get(function) : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * The function as one that runs with the context bound where it is given, the defining
     * script's, whichever context is bound when it is called (itself when no context is bound).
     */
    public static LuaValue withDefiningContext(LuaValue function) {
        Globals globals = globalsOf(function);
        // The context is captured now, when the wrapper is made, not when it is later called, so
        // wrap while the defining script's context is bound.
        MLuaContext context = MLuaLuaBindings.boundContext(globals);
        if (context == null) return function;
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                return inContext(globals, context, () -> function.invoke(args));
            }
        };
    }

    /**
     * Relative paths resolve from the current script's folder within its root, e.g.
     * "../util/x.lua" from folder lib/sub gives module "lib.util.x" of the current mod. Other
     * paths become dotted ids: "othermod/util" picks the script whose owner plus "." plus module
     * id equals "othermod.util", otherwise module "othermod.util" of the current mod.
     */
    private ResolvedModule resolveRequire(String requested, MLuaScript current) {
        String path = requested.replace('\\', '/');
        // Runs after backslashes become '/', so "a\\\\b" is rejected as well as "a//b".
        if (path.isBlank() || path.contains("//")) {
            throw new LuaError("[MLua] Invalid Require path: " + requested);
        }
        if (path.startsWith("./") || path.startsWith("../")) {
            Path currentPath = current.path();
            Path currentDir = currentPath.getParent();
            Path root = current.root();
            Path base = currentDir == null ? Path.of("") : root.relativize(currentDir);
            Path resolved = base.resolve(path).normalize();
            // Example: from folder lib, "../../x" normalizes to "../x" and is rejected.
            if (resolved.startsWith("..") || resolved.toString().equals("..")) {
                throw new LuaError("[MLua] Relative Require escaped script root: " + requested);
            }
            String resolvedPathString = resolved.toString().replace(root.getFileSystem().getSeparator(), "/");
            return new ResolvedModule(current.ownerModId(), stripLuaSuffix(resolvedPathString));
        }

        String dotPath = path.replace('/', '.');
        Optional<MLuaScript> explicit = scripts.stream()
                .filter(script -> script.type() == ScriptType.MODULE || script.type() == ScriptType.REGISTRY || script.type() == ScriptType.ENTRYPOINT)
                .filter(script -> (script.ownerModId() + "." + script.moduleId()).equals(dotPath))
                .findFirst();
        return explicit.map(script -> new ResolvedModule(script.ownerModId(), script.moduleId()))
                .orElseGet(() -> new ResolvedModule(current.ownerModId(), dotPath));
    }

    private String stripLuaSuffix(String path) {
        // Example: "lib/util/x.lua" gives "lib.util.x"; a path without the suffix only has its
        // slashes turned into dots.
        String id = path.endsWith(".lua") ? path.substring(0, path.length() - 4) : path;
        return id.replace('/', '.');
    }

    /**
     * Holds only ENTRYPOINT scripts; nothing here removes entries.
     */
    private final Map<MLuaScript, ScriptEvaluation> evaluationCache = new HashMap<>();

    private ScriptEvaluation evaluate(MLuaScript script, MLuaContext context) {
        // Entrypoint scripts are evaluated once and reused afterwards; the context globals are
        // still rebound, so each phase's call sees its own context.
        if (script.type() == ScriptType.ENTRYPOINT && evaluationCache.containsKey(script)) {
            // Called for its side effects alone: binding the new context and setting
            // currentContext.
            globals(context);
            return evaluationCache.get(script);
        }

        Globals globals = globals(context);
        // The snapshot after the chunk captures any run_* globals it set; the finally puts back
        // the earlier values, so if script A sets run_server and script B does not, B's
        // executeEntrypoint returns false.
        LuaTable previousEntrypoints = snapshotEntrypoints(globals);
        try {
            String source = TRANSPILER.transpile(script.source());
            LuaValue chunk = globals.load(source, script.displayName());
            // call keeps only the chunk's first return value.
            LuaValue result = chunk.call();
            LuaTable currentEntrypoints = snapshotEntrypoints(globals);
            
            ScriptEvaluation evaluation = new ScriptEvaluation(result, currentEntrypoints);
            if (script.type() == ScriptType.ENTRYPOINT) {
                evaluationCache.put(script, evaluation);
            }
            return evaluation;
        } finally {
            restoreEntrypoints(globals, previousEntrypoints);
        }
    }

    /**
     * A returned table takes precedence: its run_server wins over a global run_server, and globals
     * fill only the names it lacks; a non-table result leaves only the globals.
     */
    private LuaTable entrypointContainer(ScriptEvaluation evaluation) {
        LuaTable table = new LuaTable();
        if (evaluation.result().istable()) {
            LuaTable resultTable = evaluation.result().checktable();
            for (String name : ENTRYPOINT_NAMES) {
                LuaValue value = resultTable.get(name);
                if (!value.isnil()) {
                    table.set(name, value);
                }
            }
        }
        for (String name : ENTRYPOINT_NAMES) {
            LuaValue value = evaluation.entrypoints().get(name);
            if (!value.isnil() && table.get(name).isnil()) {
                table.set(name, value);
            }
        }
        return table;
    }

    private LuaTable snapshotEntrypoints(Globals globals) {
        LuaTable values = new LuaTable();
        for (String name : ENTRYPOINT_NAMES) {
            values.set(name, globals.get(name));
        }
        return values;
    }

    private void restoreEntrypoints(Globals globals, LuaTable values) {
        for (String name : ENTRYPOINT_NAMES) {
            LuaValue value = values.get(name);
            if (value.isnil()) {
                globals.set(name, LuaValue.NIL);
            } else {
                globals.set(name, value);
            }
        }
    }

    /**
     * Example: print("a", 1, nil) logs "a 1 nil".
     */
    private String luaArgs(Varargs args) {
        StringBuilder builder = new StringBuilder();
        for (int i = 1; i <= args.narg(); i++) {
            if (i > 1) {
                builder.append(' ');
            }
            builder.append(args.arg(i).tojstring());
        }
        return builder.toString();
    }

    private String requireChain(MLuaContext context) {
        if (context.moduleCache().chain().isEmpty()) {
            return "  <none>";
        }
        StringBuilder builder = new StringBuilder();
        for (String item : context.moduleCache().chain()) {
            builder.append("  ").append(item).append('\n');
        }
        return builder.toString().stripTrailing();
    }

    /**
     * cacheId joins owner and module with a dot, e.g. "mymod" and "lib.util" give
     * "mymod.lib.util", the same form the dotted lookup in resolveRequire compares.
     */
    private record ResolvedModule(String ownerModId, String moduleId) {
        String cacheId() {
            return ownerModId + "." + moduleId;
        }
    }

    /**
     * result is the chunk's first return value; entrypoints is the run_* snapshot taken right
     * after the chunk ran.
     */
    private record ScriptEvaluation(LuaValue result, LuaTable entrypoints) {
    }
}
