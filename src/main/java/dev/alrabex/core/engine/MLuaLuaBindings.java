/*
 * Builds the Lua tables that scripts see: a game table with side, version and capability queries
 * and service access, a task table that forwards to the scheduler, and signal and connection
 * tables that wrap MLuaSignal. Services are handed out as proxy tables that look up the service
 * from the context on every read or write, so scripts keep the proxy rather than the service table
 * itself. bindContext stores a context in a Lua globals table under a reserved key, and
 * boundContext reads it back. Static helpers convert Lua tables and values to Java maps, lists and
 * scalars, and Java scalars back to Lua.
 */
package dev.alrabex.core.engine;

import dev.alrabex.common.enums.RegistrationPhase;
import dev.alrabex.common.enums.Side;
import dev.alrabex.core.MLuaContext;
import dev.alrabex.core.scheduler.MLuaTaskSchedulerView;
import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.core.service.MLuaServiceProperties;
import dev.alrabex.core.signal.MLuaConnection;
import dev.alrabex.core.signal.MLuaSignal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.TwoArgFunction;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.ZeroArgFunction;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;

public final class MLuaLuaBindings {
    /**
     * Returned by both GetApiVersion and the ApiVersion field, so scripts can read it as a call or
     * as a plain value.
     */
    private static final String API_VERSION = "1.0.0";
    /**
     * Insertion order is kept so the array part built by capabilitiesTable lists capabilities in
     * the order added below.
     */
    private static final Set<String> CAPABILITIES = new LinkedHashSet<>();
    /**
     * Reserved global key under which bindContext stores the coerced context and from which
     * boundContext reads it.
     */
    private static final LuaValue CONTEXT_KEY = LuaValue.valueOf("__mlua_context");

    static {
        CAPABILITIES.add("api.stable_v1");
        CAPABILITIES.add("entity.generic");
        CAPABILITIES.add("entity.service");
        CAPABILITIES.add("registry.entities");
        CAPABILITIES.add("entity.components");
        CAPABILITIES.add("entity.scripted");
        CAPABILITIES.add("itemstack.service");
        CAPABILITIES.add("inventory.service");
        CAPABILITIES.add("render.world_space");
        CAPABILITIES.add("render.primitives");
        CAPABILITIES.add("render.attachments");
        CAPABILITIES.add("render.follow_entity");
        CAPABILITIES.add("java.interop");
        CAPABILITIES.add("sound.handles");
        CAPABILITIES.add("sound.follow_entity");
        CAPABILITIES.add("sound.follow_offset");
        CAPABILITIES.add("particles.typed");
        CAPABILITIES.add("particles.shapes");
        CAPABILITIES.add("model.extended_parts");
    }

    private MLuaLuaBindings() {
    }

    /**
     * Functions taking a self parameter (GetService, HasCapability) expect colon calls such as
     * Minecraft:GetService("Gui"), where the first argument is the table and the second the name;
     * the zero-argument functions ignore any arguments, so dot and colon calls both work.
     */
    public static LuaTable minecraftTable(final MLuaContext context) {
        final LuaTable table = new LuaTable();
        table.set(LuaValue.valueOf("GetService"), new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue self, LuaValue name) {
                return liveServiceProxy(context, name.checkjstring());
            }
        });
        table.set(LuaValue.valueOf("IsServer"), new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                // IsServer, IsClient and GetSide read context.side() at call time rather than
                // capturing it when the table is built.
                return LuaValue.valueOf(context.side() == Side.SERVER);
            }
        });
        table.set(LuaValue.valueOf("IsClient"), new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                return LuaValue.valueOf(context.side() == Side.CLIENT);
            }
        });
        table.set(LuaValue.valueOf("GetSide"), new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                return LuaValue.valueOf(context.side().name());
            }
        });
        table.set(LuaValue.valueOf("GetApiVersion"), new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                return LuaValue.valueOf(API_VERSION);
            }
        });
        table.set(LuaValue.valueOf("HasCapability"), new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue self, LuaValue name) {
                return LuaValue.valueOf(CAPABILITIES.contains(name.checkjstring()));
            }
        });
        table.set(LuaValue.valueOf("ApiVersion"), LuaValue.valueOf(API_VERSION));
        table.set(LuaValue.valueOf("Capabilities"), capabilitiesTable());
        table.set(LuaValue.valueOf("GameId"), LuaValue.valueOf("minecraft"));
        // PlaceId and JobId are fixed when the table is built, from the owner mod id and the
        // script's display name.
        table.set(LuaValue.valueOf("PlaceId"), LuaValue.valueOf(context.ownerModId()));
        table.set(LuaValue.valueOf("JobId"), LuaValue.valueOf(context.script().displayName()));
        table.set(LuaValue.valueOf("Tick"), new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                // Reports 0 when the context has no server; otherwise it returns the server's
                // method_3780 value.
                return LuaValue.valueOf(context.server() == null ? 0 : context.server().method_3780());
            }
        });
        // Any exception from building the Gui proxy is swallowed by addServiceRef, so a table is
        // still returned without the field.
        addServiceRef(table, context, "Gui");
        return table;
    }

    /**
     * Each capability is stored twice: as an array entry and as a key mapped to true. For example,
     * "api.stable_v1" lands at index 1 and as Capabilities["api.stable_v1"] = true, so scripts can
     * either iterate the list or test membership directly.
     */
    private static LuaTable capabilitiesTable() {
        LuaTable table = new LuaTable();
        int i = 1;
        for (String capability : CAPABILITIES) {
            table.set(i++, LuaValue.valueOf(capability));
            table.set(LuaValue.valueOf(capability), LuaValue.TRUE);
        }
        return table;
    }

    private static void addServiceRef(LuaTable table, MLuaContext context, String name) {
        try {
            table.set(LuaValue.valueOf(name), liveServiceProxy(context, name));
        } catch (Exception ignored) {
        }
    }

    public static LuaTable scriptContextTable(MLuaContext context) {
        // Starts from the game table and adds per-script fields; Minecraft points back to the same
        // table, so ctx.Minecraft.GetService and ctx.GetService are the same function.
        LuaTable table = minecraftTable(context);
        table.set(LuaValue.valueOf("Minecraft"), table);
        table.set(LuaValue.valueOf("ModId"), LuaValue.valueOf(context.ownerModId()));
        table.set(LuaValue.valueOf("ScriptName"), LuaValue.valueOf(context.script().displayName()));
        table.set(LuaValue.valueOf("Phase"), LuaValue.valueOf(context.phase().name()));
        // True only in the RUNTIME registration phase; Phase carries the enum constant's name for
        // finer checks.
        table.set(LuaValue.valueOf("IsRuntime"), LuaValue.valueOf(context.phase() == RegistrationPhase.RUNTIME));
        try {
            table.set(LuaValue.valueOf("Gui"), liveServiceProxy(context, "Gui"));
        } catch (Exception ignored) {
        }
        return table;
    }

    // Empty table whose reads and writes are forwarded to the service table, resolved anew on each access.
    private static LuaTable liveServiceProxy(final MLuaContext context, final String serviceName) {
        // The proxy stays empty so that every read reaches __index and every write reaches
        // __newindex.
        LuaTable proxy = new LuaTable();
        LuaTable meta = new LuaTable();
        meta.set(LuaValue.valueOf("__index"), new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // Resolving on each access means a script holding the proxy always reaches
                // whatever table the context's services return at that moment; a failed resolution
                // raises a LuaError inside the script.
                LuaTable service = resolveServiceTable(context, serviceName);
                LuaValue key = args.arg(2);
                LuaValue value = service.get(key);
                // A colon call on the proxy hands the service its own table as self.
                return !value.isfunction() ? value : new VarArgFunction() {
                    @Override
                    public Varargs invoke(Varargs call) {
                        // When the first argument is the proxy, as in Gui:Show(x), it is replaced
                        // by the service table, so the service sees itself as self; dot calls and
                        // other first arguments are passed through untouched.
                        return value.invoke(call.arg1() == proxy ? LuaValue.varargsOf(service, call.subargs(2)) : call);
                    }
                };
            }
        });
        meta.set(LuaValue.valueOf("__newindex"), new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // Writes are stored on the freshly resolved service table, not on the proxy, which
                // keeps the proxy empty for later reads.
                LuaTable service = resolveServiceTable(context, serviceName);
                LuaValue key = args.arg(2);
                LuaValue value = args.arg(3);
                service.set(key, value);
                return LuaValue.NONE;
            }
        });
        proxy.setmetatable(meta);
        return proxy;
    }

    private static LuaTable resolveServiceTable(MLuaContext context, String serviceName) {
        // Only services implementing LuaBackedService can be used from Lua; their table goes
        // through MLuaServiceProperties.attach before being returned.
        MLuaService service = context.services().create(serviceName, context);
        if (service instanceof LuaBackedService) {
            return MLuaServiceProperties.attach(((LuaBackedService) service).toLua());
        }
        throw new LuaError("[MLua] Service '" + serviceName + "' does not expose a Lua table");
    }

    public static void bindContext(Globals globals, MLuaContext context) {
        if (globals == null) {
            return;
        }
        // A null context clears the slot by storing nil, so a later boundContext on the same
        // globals yields null.
        globals.set(CONTEXT_KEY, context != null ? CoerceJavaToLua.coerce(context) : LuaValue.NIL);
    }

    public static MLuaContext boundContext(Globals globals) {
        if (globals == null) {
            return null;
        }
        LuaValue value = globals.get(CONTEXT_KEY);
        // Returns null whenever the stored value is absent or is not userdata holding an
        // MLuaContext.
        return value.isuserdata(MLuaContext.class) ? (MLuaContext) value.touserdata(MLuaContext.class) : null;
    }

    /**
     * These functions are meant for dot calls, so the first argument is the function or tick
     * count, not a self table. Each call passes the same globals to the scheduler along with the
     * caller's extra arguments.
     */
    public static LuaTable taskTable(final MLuaTaskSchedulerView scheduler, final Globals globals) {
        LuaTable task = new LuaTable();
        task.set(LuaValue.valueOf("spawn"), new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                LuaValue fn = args.arg1();
                // Arguments after the function are forwarded to it, for example task.spawn(f, 1,
                // 2) schedules f(1, 2).
                scheduler.spawn(globals, fn, args.subargs(2));
                return LuaValue.NIL;
            }
        });
        task.set(LuaValue.valueOf("defer"), new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                LuaValue fn = args.arg1();
                scheduler.defer(globals, fn, args.subargs(2));
                return LuaValue.NIL;
            }
        });
        task.set(LuaValue.valueOf("delay"), new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                LuaValue ticks = args.arg1();
                LuaValue fn = args.arg(2);
                // Negative delays are clamped to zero; extra arguments start at the third position
                // because the second is the function.
                scheduler.delay(globals, Math.max(0L, ticks.tolong()), fn, args.subargs(3));
                return LuaValue.NIL;
            }
        });
        task.set(LuaValue.valueOf("wait"), new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // No argument or nil waits 1 tick, and negative values become 0, so task.wait()
                // waits 1 tick and task.wait(-5) waits 0. The scheduler's return value becomes the
                // result of the call.
                long ticks = args.narg() == 0 || args.arg1().isnil() ? 1L : Math.max(0L, args.arg1().tolong());
                return scheduler.waitForTicks(globals, ticks);
            }
        });
        return task;
    }

    public static LuaTable signalTable(final Globals globals, final MLuaTaskSchedulerView scheduler) {
        LuaTable signal = new LuaTable();
        // Each call to new creates a separate MLuaSignal bound to this file's globals and
        // scheduler.
        signal.set(LuaValue.valueOf("new"), new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                return signalInstance(new MLuaSignal(), globals, scheduler);
            }
        });
        return signal;
    }

    /**
     * Passes a null scheduler and, through the next overload, a null owner key.
     */
    public static LuaTable signalInstance(final MLuaSignal signal, final Globals globals) {
        return signalInstance(signal, globals, null);
    }

    public static LuaTable signalInstance(final MLuaSignal signal, final Globals globals, final MLuaTaskSchedulerView scheduler) {
        return signalInstance(signal, globals, scheduler, null);
    }

    public static LuaTable signalInstance(final MLuaSignal signal, final Globals globals, final MLuaTaskSchedulerView scheduler, final String ownerKey) {
        // The signal is bound before any script can call Connect, Fire or Wait through the
        // returned table.
        signal.bind(globals, scheduler);
        LuaTable table = new LuaTable();
        table.set(LuaValue.valueOf("Connect"), new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue self, LuaValue fn) {
                // Connect and Once expect colon calls: self is ignored and the second argument is
                // the handler, registered under ownerKey, which may be null.
                return connection(signal.connectOwned(fn, ownerKey));
            }
        });
        table.set(LuaValue.valueOf("Once"), new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue self, LuaValue fn) {
                return connection(signal.onceOwned(fn, ownerKey));
            }
        });
        table.set(LuaValue.valueOf("Fire"), new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // subargs(2) drops the self table, so Event:Fire(a, b) delivers only a and b to
                // handlers.
                signal.fire(args.subargs(2));
                return LuaValue.NONE;
            }
        });
        table.set(LuaValue.valueOf("Wait"), new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // Signals built without globals cannot wait, so Wait fails with a LuaError rather
                // than passing null on to the signal.
                if (globals == null) {
                    throw new LuaError("Signal:Wait is not supported on this signal");
                }
                return signal.wait(globals);
            }
        });
        return table;
    }

    /**
     * The returned table only exposes Disconnect; since it takes no arguments, conn:Disconnect()
     * and conn.Disconnect() behave the same.
     */
    private static LuaTable connection(final MLuaConnection connection) {
        LuaTable table = new LuaTable();
        table.set(LuaValue.valueOf("Disconnect"), new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                connection.disconnect();
                return LuaValue.NIL;
            }
        });
        return table;
    }

    public static Map<String, Object> mapFromLua(LuaTable table) {
        Map<String, Object> values = new HashMap<>();
        // Iteration uses Lua's next protocol: start from nil and stop when the returned key is
        // nil. Keys are converted with tojstring, so the number 1 and the string "1" map to the
        // same Java key, and whichever is visited later wins.
        LuaValue key = LuaValue.NIL;
        while (true) {
            Varargs next = table.next(key);
            key = next.arg1();
            if (key.isnil()) {
                break;
            }
            values.put(key.tojstring(), javaValue(next.arg(2)));
        }
        return values;
    }

    public static Object javaValue(LuaValue value) {
        if (value.istable()) {
            LuaTable table = value.checktable();
            // A table whose [1] is nil becomes a map, which includes the empty table becoming an
            // empty map. Otherwise it becomes a list read from index 1 up to the first nil, so
            // {10, 20, nil, 40} yields [10.0, 20.0] and non-integer keys in such a table are
            // dropped.
            if (table.get(1).isnil()) {
                return mapFromLua(table);
            }
            ArrayList<Object> list = new ArrayList<>();
            int i = 1;
            while (!table.get(i).isnil()) {
                list.add(javaValue(table.get(i++)));
            }
            return list;
        }
        if (value.isboolean()) {
            return value.toboolean();
        }
        if (value.type() == LuaValue.TNUMBER) {
            // Every Lua number becomes a Double, including integers, so 3 converts to 3.0.
            return value.todouble();
        }
        // Functions, userdata and nil all map to null.
        return value.isstring() ? value.tojstring() : null;
    }

    public static LuaValue toLuaValue(Object value) {
        if (value == null) {
            return LuaValue.NIL;
        }
        if (value instanceof Boolean) {
            return LuaValue.valueOf(((Boolean) value).booleanValue());
        }
        // Integer and Long keep integral Lua numbers, while Float is widened to double.
        if (value instanceof Integer) {
            return LuaValue.valueOf(((Integer) value).intValue());
        }
        if (value instanceof Long) {
            return LuaValue.valueOf(((Long) value).longValue());
        }
        if (value instanceof Float) {
            return LuaValue.valueOf(((Float) value).floatValue());
        }
        if (value instanceof Double) {
            return LuaValue.valueOf(((Double) value).doubleValue());
        }
        if (value instanceof String) {
            return LuaValue.valueOf((String) value);
        }
        // Any other type, including Short, Byte, lists and maps, becomes its String.valueOf text
        // rather than a table.
        return LuaValue.valueOf(String.valueOf(value));
    }
}
