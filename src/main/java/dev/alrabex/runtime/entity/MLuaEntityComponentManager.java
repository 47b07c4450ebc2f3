/*
 * Keeps named Lua components per entity and side in one static map, each with a callback table, a
 * persistent state table and a Lua handle. attach, get, list, remove and clear manage the entries.
 * tick and the onHurt, onDeath and onInteract hooks all reach Lua through invokeCallback, which
 * builds a payload and calls the callback found under its PascalCase or camelCase name. Entities
 * are held through weak references, and tick drops an entity's components, firing OnRemoved, once
 * the reference is cleared or method_5805 turns false. Handle functions read and write state,
 * toggle the enabled flag, and Destroy through remove.
 */
package dev.alrabex.runtime.entity;

import dev.alrabex.common.enums.Side;
import dev.alrabex.core.MLuaRuntime;
import dev.alrabex.core.service.MLuaServiceProperties;
import dev.alrabex.modules.players.Class.MLuaEntityWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_7923;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.ZeroArgFunction;

public final class MLuaEntityComponentManager {
    /**
     * Keyed by entityKey, for example "SERVER:42", so the same entity id has separate component
     * sets on client and server.
     */
    private static final ConcurrentHashMap<String, EntityComponents> COMPONENTS = new ConcurrentHashMap<>();

    private MLuaEntityComponentManager() {
    }

    /**
     * Re-attaching an existing name only swaps in the new callback table; the state, enabled flag
     * and handle stay, and the new spec's State is not read again. OnAdded fires on every attach,
     * including re-attaches.
     */
    public static LuaTable attach(class_1297 entity, Side side, String name, LuaTable spec) {
        if (entity == null) {
            throw new LuaError("[MLua] Cannot attach component to a null entity");
        }
        ComponentInstance instance = components(entity, side).components.compute(name, (key, existing) -> {
            if (existing != null) {
                existing.callbacks = spec;
                return existing;
            }
            return new ComponentInstance(entity, side, name, spec);
        });
        // Runs after compute returns, so the callback executes outside the map's per-key update.
        invokeCallback(instance, "OnAdded", "added", new LuaTable());
        return instance.handle;
    }

    /**
     * A missing entity or component yields a fresh empty table rather than nil.
     */
    public static LuaTable get(class_1297 entity, Side side, String name) {
        EntityComponents components = COMPONENTS.get(entityKey(entity.method_5628(), side));
        if (components == null) {
            return new LuaTable();
        }
        ComponentInstance instance = components.components.get(name);
        return instance != null ? instance.handle : new LuaTable();
    }

    public static List<String> list(class_1297 entity, Side side) {
        EntityComponents components = COMPONENTS.get(entityKey(entity.method_5628(), side));
        if (components == null) {
            return List.of();
        }
        // Returns a snapshot copy, so the caller's list is unaffected by later attach or remove
        // calls.
        return new ArrayList<>(components.components.keySet());
    }

    public static void remove(class_1297 entity, Side side, String name) {
        EntityComponents components = COMPONENTS.get(entityKey(entity.method_5628(), side));
        if (components == null) {
            return;
        }
        // OnRemoved fires only when the name was actually present; the now-empty entity entry is
        // then dropped so tick no longer visits it.
        ComponentInstance instance = components.components.remove(name);
        if (instance != null) {
            invokeCallback(instance, "OnRemoved", "removed", new LuaTable());
        }
        if (components.components.isEmpty()) {
            COMPONENTS.remove(entityKey(entity.method_5628(), side));
        }
    }

    public static void clear(class_1297 entity, Side side) {
        // The entry is removed before the callbacks run, so get or list called from OnRemoved
        // already find nothing for this entity and side.
        EntityComponents components = COMPONENTS.remove(entityKey(entity.method_5628(), side));
        if (components == null) {
            return;
        }
        for (ComponentInstance instance : components.components.values()) {
            invokeCallback(instance, "OnRemoved", "removed", new LuaTable());
        }
    }

    /**
     * Clears one side's components, or every side's for null. Every OnRemoved runs before the
     * entries are dropped. Components attached by those callbacks are discarded by the final
     * removal without their own OnRemoved.
     */
    public static void clearAll(Side side) {
        for (EntityComponents components : COMPONENTS.values()) {
            if (side != null && components.side != side) continue;
            for (ComponentInstance instance : components.components.values()) {
                invokeCallback(instance, "OnRemoved", "removed", new LuaTable());
            }
        }
        COMPONENTS.values().removeIf(components -> side == null || components.side == side);
    }

    public static void tick(Side side) {
        // ConcurrentHashMap iteration is weakly consistent, which is what allows COMPONENTS.remove
        // inside this loop without a ConcurrentModificationException.
        for (Map.Entry<String, EntityComponents> entry : COMPONENTS.entrySet()) {
            EntityComponents components = entry.getValue();
            if (components.side != side) {
                continue;
            }
            class_1297 entity = components.entityRef.get();
            // A collected or non-alive entity (method_5805, the value GetIsAlive reports) gets
            // OnRemoved for every component, disabled ones included, before its entry is dropped.
            if (entity == null || !entity.method_5805()) {
                for (ComponentInstance instance : components.components.values()) {
                    invokeCallback(instance, "OnRemoved", "removed", new LuaTable());
                }
                COMPONENTS.remove(entry.getKey());
                continue;
            }
            for (ComponentInstance instance : components.components.values()) {
                if (!instance.enabled) {
                    continue;
                }
                // Client ticks call OnClientTick with Event "client_tick"; server ticks call
                // OnTick with Event "tick".
                invokeCallback(instance, side == Side.CLIENT ? "OnClientTick" : "OnTick", side == Side.CLIENT ? "client_tick" : "tick", new LuaTable());
            }
        }
    }

    /**
     * These three hooks look only under the SERVER key, so client-side components never receive
     * hurt, death or interact events.
     */
    public static void onHurt(class_1297 entity, LuaTable event) {
        dispatch(entity, Side.SERVER, "OnHurt", "hurt", event);
    }

    public static void onDeath(class_1297 entity, LuaTable event) {
        dispatch(entity, Side.SERVER, "OnDeath", "death", event);
    }

    public static void onInteract(class_1297 entity, LuaTable event) {
        dispatch(entity, Side.SERVER, "OnInteract", "interact", event);
    }

    /**
     * Accepts a table carrying __entity userdata, else a table with an integer Id, else a bare
     * integer; for example {Id = 17} on SERVER searches every server level for id 17.
     */
    public static class_1297 resolveEntity(LuaValue value, Side side) {
        if (value.istable()) {
            LuaValue entity = value.get("__entity");
            if (entity.isuserdata(class_1297.class)) {
                return (class_1297) entity.checkuserdata(class_1297.class);
            }
            LuaValue id = value.get("Id");
            if (id.isint()) {
                return resolveEntity(id.toint(), side);
            }
        }
        if (value.isint()) {
            return resolveEntity(value.toint(), side);
        }
        throw new LuaError("[MLua] Expected entity table or entity id");
    }

    /**
     * Returns null when the client world or server is absent or no level holds the id; on the
     * server the first level containing it wins.
     */
    private static class_1297 resolveEntity(int entityId, Side side) {
        if (side == Side.CLIENT) {
            class_310 mc = class_310.method_1551();
            return mc.field_1687 != null ? mc.field_1687.method_8469(entityId) : null;
        }
        if (MLuaRuntime.get().server() == null) {
            return null;
        }
        for (class_3218 level : MLuaRuntime.get().server().method_3738()) {
            class_1297 entity = level.method_8469(entityId);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Every enabled component gets the same event table, but invokeCallback shallow-copies it, so
     * keys one callback adds to its payload are not seen by the next.
     */
    private static void dispatch(class_1297 entity, Side side, String callbackName, String eventName, LuaTable event) {
        EntityComponents components = COMPONENTS.get(entityKey(entity.method_5628(), side));
        if (components == null) {
            return;
        }
        for (ComponentInstance instance : components.components.values()) {
            if (!instance.enabled) {
                continue;
            }
            invokeCallback(instance, callbackName, eventName, event);
        }
    }

    /**
     * A missing or non-function callback is skipped silently. LuaErrors propagate unchanged, and
     * other exceptions are wrapped with the component's name.
     */
    private static void invokeCallback(ComponentInstance instance, String callbackName, String eventName, LuaTable event) {
        LuaValue callback = callback(instance.callbacks, callbackName);
        if (!callback.isfunction()) {
            return;
        }
        // Event, Entity, Component and State are set after the copy, so they overwrite any
        // same-named keys in the caller's event; Entity is nil once the entity has been collected.
        LuaTable payload = copy(event);
        payload.set("Event", LuaValue.valueOf(eventName));
        class_1297 entity = instance.entityRef.get();
        payload.set("Entity", entity != null ? entityTable(entity) : LuaValue.NIL);
        payload.set("Component", instance.handle);
        payload.set("State", instance.state);
        try {
            callback.call(payload);
        } catch (LuaError error) {
            throw error;
        } catch (Exception error) {
            throw new LuaError("[MLua] Component '" + instance.name + "' callback failed: " + error.getMessage());
        }
    }

    /**
     * Exact name first, then the first letter lowercased, e.g. "OnTick" falls back to "onTick".
     */
    private static LuaValue callback(LuaTable table, String name) {
        LuaValue value = table.get(name);
        if (!value.isnil()) {
            return value;
        }
        String camel = Character.toLowerCase(name.charAt(0)) + name.substring(1);
        return table.get(camel);
    }

    /**
     * Shallow copy by walking next() from nil until it returns a nil key; nested tables are shared
     * with the source.
     */
    private static LuaTable copy(LuaTable source) {
        LuaTable copy = new LuaTable();
        LuaValue key = LuaValue.NIL;
        while (true) {
            Varargs next = source.next(key);
            key = next.arg1();
            if (key.isnil()) {
                return copy;
            }
            copy.set(key, next.arg(2));
        }
    }

    private static EntityComponents components(class_1297 entity, Side side) {
        // The EntityComponents created here keeps a weak reference to the first entity seen for
        // this id and side.
        return COMPONENTS.computeIfAbsent(entityKey(entity.method_5628(), side), key -> new EntityComponents(entity, side));
    }

    /**
     * Living entities use MLuaEntityWrapper's table; others get a minimal table whose __entity and
     * Id fields resolveEntity accepts. A new table is built on each call.
     */
    private static LuaTable entityTable(class_1297 entity) {
        if (entity instanceof class_1309 livingEntity) {
            return MLuaEntityWrapper.entityTable(livingEntity);
        }
        LuaTable table = new LuaTable();
        table.set("__entity", LuaValue.userdataOf(entity));
        table.set("Id", LuaValue.valueOf(entity.method_5628()));
        table.set("GetId", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                return LuaValue.valueOf(entity.method_5628());
            }
        });
        table.set("GetType", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                return LuaValue.valueOf(String.valueOf(class_7923.field_41177.method_10221(entity.method_5864())));
            }
        });
        table.set("GetName", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                return LuaValue.valueOf(entity.method_5477().getString());
            }
        });
        table.set("GetUUID", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                return LuaValue.valueOf(entity.method_5845());
            }
        });
        table.set("GetIsAlive", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                return LuaValue.valueOf(entity.method_5805());
            }
        });
        return table;
    }

    private static String entityKey(int entityId, Side side) {
        return side.name() + ":" + entityId;
    }

    private static final class EntityComponents {
        private final WeakReference<class_1297> entityRef;
        private final Side side;
        private final ConcurrentHashMap<String, ComponentInstance> components = new ConcurrentHashMap<>();

        private EntityComponents(class_1297 entity, Side side) {
            this.entityRef = new WeakReference<>(entity);
            this.side = side;
        }
    }

    private static final class ComponentInstance {
        private final WeakReference<class_1297> entityRef;
        private final Side side;
        private final String name;
        /**
         * Own table, shallow-copied from the spec's State or state at construction; the same
         * object is passed as payload State and used by GetState/SetState, so values persist
         * across callbacks.
         */
        private final LuaTable state;
        private final LuaTable handle;
        /**
         * Volatile because attach may replace the table while tick or dispatch reads it.
         */
        private volatile LuaTable callbacks;
        /**
         * When false, tick and event dispatch skip this component, but OnAdded and OnRemoved still
         * fire.
         */
        private volatile boolean enabled = true;

        private ComponentInstance(class_1297 entity, Side side, String name, LuaTable callbacks) {
            this.entityRef = new WeakReference<>(entity);
            this.side = side;
            this.name = name;
            this.callbacks = callbacks;
            this.state = new LuaTable();
            LuaValue initialState = callbacks.get("State");
            if (initialState.isnil()) {
                initialState = callbacks.get("state");
            }
            if (initialState.istable()) {
                LuaTable table = initialState.checktable();
                LuaValue key = LuaValue.NIL;
                while (true) {
                    Varargs next = table.next(key);
                    key = next.arg1();
                    if (key.isnil()) {
                        break;
                    }
                    this.state.set(key, next.arg(2));
                }
            }
            this.handle = createHandle();
        }

        private class_1297 entity() {
            class_1297 entity = entityRef.get();
            if (entity == null) {
                throw new LuaError("[MLua] Component entity is no longer available");
            }
            return entity;
        }

        private LuaTable createHandle() {
            LuaTable table = new LuaTable();
            table.set("Name", LuaValue.valueOf(name));
            table.set("GetName", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return LuaValue.valueOf(ComponentInstance.this.name);
                }
            });
            table.set("GetEntity", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return entityTable(entity());
                }
            });
            table.set("GetState", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    // With colon-call syntax the handle is argument 1, so handle:GetState("hp")
                    // returns one value and handle:GetState() returns the whole table.
                    if (args.narg() >= 2 && !args.arg(2).isnil()) {
                        return state.get(args.arg(2));
                    }
                    return state;
                }
            });
            table.set("SetState", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    // Argument 1 is the handle itself, so handle:SetState("hp", 10) stores hp =
                    // 10.
                    state.set(args.arg(2), args.arg(3));
                    return LuaValue.NONE;
                }
            });
            table.set("GetEnabled", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return LuaValue.valueOf(enabled);
                }
            });
            table.set("SetEnabled", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    // checkboolean raises a LuaError for non-boolean values.
                    enabled = args.checkboolean(2);
                    return LuaValue.NONE;
                }
            });
            table.set("Destroy", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // Goes through remove, so OnRemoved fires and an empty entity entry is cleaned
                    // up; entity() raises a LuaError if the entity was already collected.
                    MLuaEntityComponentManager.remove(entity(), side, ComponentInstance.this.name);
                    return LuaValue.NONE;
                }
            });
            return MLuaServiceProperties.attach(table);
        }
    }
}
