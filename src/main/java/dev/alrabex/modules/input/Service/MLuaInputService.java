/*
 * Exposes keyboard bindings to Lua scripts as an InputService table whose functions delegate to
 * MLuaKeybindController. Keybinds a script registers are tied to the context's owner mod id.
 * Lookups check that mod's own keybinds first, then fall back to the mappings from
 * minecraftKeybind or minecraftKeybinds. Every Lua function calls ensureClient first, so on the
 * server each call raises a LuaError instead of touching keybind state. Each body is wrapped by
 * fn, so any failure reaches Lua as a LuaError.
 */
package dev.alrabex.modules.input.Service;

import dev.alrabex.common.enums.Side;
import dev.alrabex.core.engine.MLuaLuaBindings;
import dev.alrabex.core.scheduler.MLuaTaskSchedulerView;
import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.minecraft.client.MLuaKeybindController;

import java.util.Map;
import java.util.function.Function;

import net.minecraft.class_304;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public final class MLuaInputService implements MLuaService, LuaBackedService {
    private final Context context;

    public MLuaInputService(Context context) {
        this.context = context;
        // The scheduler is handed to the controller at construction, so it is in place before any
        // function built by toLua can register or listen.
        MLuaKeybindController.bindScheduler(context.mlua().scheduler());
    }

    @Override public String name() { return "InputService"; }

    @Override
    public LuaTable toLua() {
        LuaTable input = new LuaTable();
        input.set("__type", "InputService");
        input.set("__side", "Client");
        input.set("RegisterKeybind", fn(args -> {
            ensureClient();
            String name = args.checkjstring(2);
            // Options may be omitted or nil. A non-table value here raises an error through
            // opttable.
            LuaTable options = args.arg(3).opttable(null);
            return registerKeybind(context.mlua().ownerModId(), name, options);
        }));
        input.set("RegisterKeybinds", fn(args -> {
            ensureClient();
            LuaTable keybinds = args.checktable(2);
            LuaTable result = new LuaTable();
            int index = 1;
            // Walks every pair with next(), so results follow the table's internal order, not
            // source order. They are stored as an array starting at 1.
            for (LuaValue key = LuaValue.NIL; ;) {
                Varargs next = keybinds.next(key);
                key = next.arg1();
                if (key.isnil()) break;

                LuaValue value = next.arg(2);
                // Entries whose value is not a table are skipped silently, before the key check,
                // so a bad key paired with a non-table value raises nothing.
                if (!value.istable()) continue;

                LuaTable options = value.checktable();
                // A table value under a key such as true raises here, and the keybinds registered
                // before it in this call stay registered.
                if (!key.isstring()) {
                    throw new LuaError("[MLua] RegisterKeybinds requires string keys for keybind definitions, got " + key.typename());
                }

                String name = key.tojstring();
                // A name like "  " is refused. Every accepted entry adds one row to the result.
                if (name.isBlank()) {
                    throw new LuaError("[MLua] RegisterKeybinds entries need a non-blank name");
                }

                result.set(index++, registerKeybind(context.mlua().ownerModId(), name, options));
            }
            return result;
        }));
        input.set("ListenForKeybind", fn(args -> {
            ensureClient();
            String name = args.checkjstring(2);
            // Only this mod's own keybinds can be listened to. A name known only from
            // minecraftKeybind raises the error below.
            if (MLuaKeybindController.hasLocalKeybind(context.mlua().ownerModId(), name)) {
                return MLuaLuaBindings.signalInstance(
                        MLuaKeybindController.signal(context.mlua().ownerModId(), name),
                        null,
                        context.mlua().scheduler());
            }
            throw new LuaError("[MLua] ListenForKeybind only works for MLua-registered keybinds.");
        }));
        input.set("IsKeyDown", fn(args -> {
            ensureClient();
            String name = args.checkjstring(2);
            // The mod's own keybind wins over a game mapping with the same name. An unknown name
            // yields false rather than an error.
            if (MLuaKeybindController.hasLocalKeybind(context.mlua().ownerModId(), name)) {
                return LuaValue.valueOf(MLuaKeybindController.isDown(context.mlua().ownerModId(), name));
            }
            class_304 mapping = MLuaKeybindController.minecraftKeybind(name);
            return LuaValue.valueOf(mapping != null && MLuaKeybindController.isDown(mapping));
        }));
        input.set("SetKeybind", fn(args -> {
            ensureClient();
            // Argument 3 is passed on unchecked, and the call returns no values at all rather than
            // nil.
            MLuaKeybindController.setKey(context.mlua().ownerModId(), args.checkjstring(2), args.arg(3));
            return LuaValue.NONE;
        }));
        input.set("GetKeybind", fn(args -> {
            ensureClient();
            String name = args.checkjstring(2);
            // Own keybinds get the full row with Signal, Listen and SetKey. Game mappings get
            // mcKeybindTable, which adds Category but has no signal. An unknown name returns nil.
            if (MLuaKeybindController.hasLocalKeybind(context.mlua().ownerModId(), name)) {
                return keybindTable(
                        context.mlua().ownerModId(),
                        name,
                        MLuaKeybindController.keyName(context.mlua().ownerModId(), name),
                        MLuaKeybindController.isDown(context.mlua().ownerModId(), name),
                        context.mlua().scheduler());
            }
            class_304 mapping = MLuaKeybindController.minecraftKeybind(name);
            return mapping != null ? mcKeybindTable(mapping) : LuaValue.NIL;
        }));
        input.set("GetKeybinds", fn(args -> {
            ensureClient();
            LuaTable result = new LuaTable();
            int index = 1;
            // Map keys are keybind names and values are key names. Indices keep counting across
            // both loops: 2 own keybinds and 3 game mappings fill indices 1 to 5.
            for (Map.Entry<String, String> entry : MLuaKeybindController.allKeys(context.mlua().ownerModId()).entrySet()) {
                LuaTable row = keybindTable(
                        context.mlua().ownerModId(),
                        entry.getKey(),
                        entry.getValue(),
                        MLuaKeybindController.isDown(context.mlua().ownerModId(), entry.getKey()),
                        context.mlua().scheduler());
                result.set(index++, row);
            }
            for (class_304 mapping : MLuaKeybindController.minecraftKeybinds()) {
                result.set(index++, mcKeybindTable(mapping));
            }
            return result;
        }));
        input.set("GetMinecraftKeybind", fn(args -> {
            ensureClient();
            String name = args.checkjstring(2);
            // Linear scan comparing name(mapping) exactly. The first match wins, and this mod's
            // own keybinds are never consulted.
            for (class_304 mapping : MLuaKeybindController.minecraftKeybinds()) {
                if (MLuaKeybindController.name(mapping).equals(name)) {
                    return mcKeybindTable(mapping);
                }
            }
            return LuaValue.NIL;
        }));
        input.set("GetMinecraftKeybinds", fn(args -> {
            ensureClient();
            LuaTable result = new LuaTable();
            int index = 1;
            for (class_304 mapping : MLuaKeybindController.minecraftKeybinds()) {
                result.set(index++, mcKeybindTable(mapping));
            }
            return result;
        }));
        return input;
    }

    private void ensureClient() {
        // Checked on every call rather than in toLua, because the table is built on either side.
        if (context.mlua().side() != Side.CLIENT) {
            throw new LuaError("[MLua] InputService is client-side only. Use it from a .client.lua script.");
        }
    }

    /**
     * Key and IsDown are snapshots taken when the row is built. Signal is one wrapper made now,
     * while Listen makes a fresh wrapper on each call, both over the same controller signal. The
     * closures capture ownerModId and name, so SetKey on a row always targets that keybind, using
     * argument 2 because a colon call passes the row as argument 1.
     */
    private static LuaTable keybindTable(String ownerModId, String name, String key, boolean isDown, MLuaTaskSchedulerView scheduler) {
        LuaTable table = new LuaTable();
        table.set("Name", name);
        table.set("Key", key);
        table.set("IsDown", LuaValue.valueOf(isDown));
        table.set("Signal", MLuaLuaBindings.signalInstance(MLuaKeybindController.signal(ownerModId, name), null, scheduler));
        table.set("Listen", fn(args -> MLuaLuaBindings.signalInstance(MLuaKeybindController.signal(ownerModId, name), null, scheduler)));
        table.set("SetKey", fn(args -> {
            MLuaKeybindController.setKey(ownerModId, name, args.arg(2));
            return LuaValue.NONE;
        }));
        return table;
    }

    private LuaTable registerKeybind(String ownerModId, String name, LuaTable options) {
        // Label defaults to the name, and category defaults to key.categories.mlua when the option
        // is nil or options is absent.
        String label = options != null ? options.get("label").optjstring(name) : name;
        String category = options != null ? options.get("category").optjstring("key.categories.mlua") : "key.categories.mlua";
        // defaultKey takes precedence over key: {defaultKey="J", key="K"} uses "J", and {key="K"}
        // uses "K".
        LuaValue keyConfig = options != null ? firstNonNil(options.get("defaultKey"), options.get("key")) : LuaValue.NIL;
        MLuaKeybindController.Entry entry = MLuaKeybindController.register(ownerModId, name, label, category, keyConfig);
        return keybindTable(
                ownerModId,
                name,
                MLuaKeybindController.key(entry.keyMapping()).toString(),
                MLuaKeybindController.isDown(entry.keyMapping()),
                context.mlua().scheduler());
    }

    private static LuaTable mcKeybindTable(class_304 mapping) {
        LuaTable table = new LuaTable();
        table.set("Name", MLuaKeybindController.name(mapping));
        table.set("Key", MLuaKeybindController.key(mapping).toString());
        table.set("Category", MLuaKeybindController.category(mapping));
        table.set("IsDown", LuaValue.valueOf(MLuaKeybindController.isDown(mapping)));
        return table;
    }

    private static LuaValue firstNonNil(LuaValue first, LuaValue second) {
        // Only nil falls through, so an explicit false in the first value is kept.
        return !first.isnil() ? first : second;
    }

    private static VarArgFunction fn(Function<Varargs, LuaValue> body) {
        return new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                try {
                    return body.apply(args);
                } catch (LuaError e) {
                    throw e;
                } catch (Exception e) {
                    throw new LuaError("[MLua] " + e);
                }
            }
        };
    }
}
