/*
 * Turns Get/Set functions reachable from a Lua table into properties: after attach, reading
 * t.Health calls GetHealth(t) and assigning t.Health = v calls SetHealth(t, v). Accessors are
 * gathered from the table and from its chain of table-valued __index metatables, then merged with
 * any extra getters and setters. Replacement __index and __newindex metamethods dispatch to them
 * and fall back to whatever those metamethods were before. The pre-attach metamethods are recorded
 * in the metatable, so attaching again wraps the originals rather than the previous wrappers.
 */
package dev.alrabex.core.service;

import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public final class MLuaServiceProperties {
    private static final LuaValue ATTACHED_KEY = LuaValue.valueOf("__mlua_service_properties_attached");
    private static final LuaValue BASE_INDEX_KEY = LuaValue.valueOf("__mlua_service_properties_base_index");
    private static final LuaValue BASE_NEWINDEX_KEY = LuaValue.valueOf("__mlua_service_properties_base_newindex");
    private static final LuaValue NONE_SENTINEL = LuaValue.FALSE;

    private MLuaServiceProperties() {}

    public static LuaTable attach(LuaTable table) {
        return attach(table, Map.of(), Map.of());
    }

    public static LuaTable attach(LuaTable table, Map<String, LuaValue> extraGetters, Map<String, LuaValue> extraSetters) {
        final Map<String, LuaValue> getters;
        final Map<String, LuaValue> setters;
        final LuaTable meta;
        final Set<String> dynamicProperties;
        final LuaValue existingIndex;
        final LuaValue existingNewIndex;

        LuaValue existingMetaVal = table.getmetatable();
        // An existing metatable is reused and changed in place, so any other table sharing it sees
        // the new metamethods too.
        meta = (existingMetaVal != null && existingMetaVal.istable())
                ? existingMetaVal.checktable()
                : new LuaTable();

        getters = new HashMap<>();
        setters = new HashMap<>();
        // First found wins: the table's own functions take precedence over those found deeper in
        // the __index chain.
        collectAccessors(table, getters, setters, new IdentityHashMap<>());

        // Local shadowed copies so we can merge extraGetters/extraSetters without mutating the inputs
        Map<String, LuaValue> propertyGetters = new HashMap<>(getters);
        Map<String, LuaValue> propertySetters = new HashMap<>(setters);
        // Extra accessors override collected ones with the same property name.
        propertyGetters.putAll(extraGetters);
        propertySetters.putAll(extraSetters);

        // With no accessors the metamethods are left untouched, and only the attached flag is set.
        if (propertyGetters.isEmpty() && propertySetters.isEmpty()) {
            meta.set(ATTACHED_KEY, LuaValue.TRUE);
            table.setmetatable(meta);
            return table;
        }

        dynamicProperties = new HashSet<>();
        dynamicProperties.addAll(propertyGetters.keySet());
        dynamicProperties.addAll(propertySetters.keySet());

        // Metamethods run only for keys absent from the raw table, so any raw value under a
        // property name is removed; otherwise t.Health would return that value and bypass
        // GetHealth.
        for (String property : dynamicProperties) {
            table.rawset(property, LuaValue.NIL);
        }

        {
            LuaValue storedIndex = meta.get(BASE_INDEX_KEY);
            LuaValue storedNewIndex = meta.get(BASE_NEWINDEX_KEY);
            // On a repeat attach, __index already holds the wrapper from the previous call, so the
            // base stored then is used instead, which keeps wrappers from nesting.
            existingIndex = storedIndex.isnil() ? meta.get("__index") : unwrapStored(storedIndex);
            existingNewIndex = storedNewIndex.isnil() ? meta.get("__newindex") : unwrapStored(storedNewIndex);
        }

        meta.set("__index", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                LuaValue self = args.arg(1);
                LuaValue key = args.arg(2);
                // Non-property keys, and properties that have only a setter, fall through to the
                // previous __index, or to a raw lookup when there was none.
                if (key.isstring()) {
                    LuaValue getter = propertyGetters.get(key.tojstring());
                    if (getter != null) {
                        return getter.invoke(LuaValue.varargsOf(new LuaValue[]{self}));
                    }
                }

                if (!existingIndex.isnil()) {
                    return invokeIndex(existingIndex, self, key);
                }

                LuaValue raw = self.rawget(key);
                return raw.isnil() ? LuaValue.NIL : raw;
            }
        });

        meta.set("__newindex", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                LuaValue self = args.arg(1);
                LuaValue key = args.arg(2);
                LuaValue value = args.arg(3);

                if (key.isstring()) {
                    LuaValue setter = propertySetters.get(key.tojstring());
                    if (setter != null) {
                        // Setter keys are never raw-set, so they stay absent and later assignments
                        // keep reaching the setter.
                        setter.invoke(LuaValue.varargsOf(new LuaValue[]{self, value}));
                        return LuaValue.NONE;
                    }
                }

                if (!existingNewIndex.isnil()) {
                    return invokeNewIndex(existingNewIndex, self, key, value);
                }

                // Once a key is raw-set, later writes to it skip __newindex entirely.
                self.rawset(key, value);
                return LuaValue.NONE;
            }
        });

        meta.set(BASE_INDEX_KEY, storeBase(existingIndex));
        meta.set(BASE_NEWINDEX_KEY, storeBase(existingNewIndex));
        meta.set(ATTACHED_KEY, LuaValue.TRUE);
        table.setmetatable(meta);
        return table;
    }

    /**
     * GetHealth qualifies, giving Health; "Get" alone and "Getter" do not, since a capital letter
     * must follow the prefix.
     */
    private static boolean isAccessorName(String fnName, String prefix) {
        return fnName.startsWith(prefix)
                && fnName.length() > prefix.length()
                && Character.isUpperCase(fnName.charAt(prefix.length()));
    }

    private static void collectAccessors(
            LuaTable table,
            Map<String, LuaValue> getters,
            Map<String, LuaValue> setters,
            IdentityHashMap<LuaTable, Boolean> seen) {
        // The identity map stops cycles in the __index chain.
        if (table == null || seen.put(table, Boolean.TRUE) != null) {
            return;
        }

        LuaValue key = LuaValue.NIL;
        while (true) {
            Varargs next = table.next(key);
            key = next.arg1();
            if (key.isnil()) {
                break;
            }
            // Keys that are not strings, and values that are not functions, cannot be accessors.
            if (!key.isstring()) {
                continue;
            }

            String fnName = key.tojstring();
            LuaValue value = next.arg(2);
            if (!value.isfunction()) {
                continue;
            }

            if (isAccessorName(fnName, "Get")) {
                getters.putIfAbsent(fnName.substring(3), value);
            } else if (isAccessorName(fnName, "Set")) {
                setters.putIfAbsent(fnName.substring(3), value);
            }
        }

        LuaValue metaValue = table.getmetatable();
        if (metaValue != null && metaValue.istable()) {
            LuaValue index = metaValue.checktable().get("__index");
            // Only a table-valued __index is followed, since a function __index cannot be
            // enumerated.
            if (index.istable()) {
                collectAccessors(index.checktable(), getters, setters, seen);
            }
        }
    }

    /**
     * A table base is indexed with get, which honours that table's own metatable; a function base
     * is called as (self, key).
     */
    private static Varargs invokeIndex(LuaValue existingIndex, LuaValue self, LuaValue key) {
        if (existingIndex.istable()) {
            return existingIndex.get(key);
        }
        return existingIndex.invoke(LuaValue.varargsOf(new LuaValue[]{self, key}));
    }

    /**
     * A table base receives the assignment; a function base is called as (self, key, value).
     */
    private static Varargs invokeNewIndex(LuaValue existingNewIndex, LuaValue self, LuaValue key, LuaValue value) {
        if (existingNewIndex.istable()) {
            existingNewIndex.set(key, value);
            return LuaValue.NONE;
        }
        return existingNewIndex.invoke(LuaValue.varargsOf(new LuaValue[]{self, key, value}));
    }

    // storing nil would remove the key, so a nil base is stashed as the sentinel
    // to tell a stored nil base apart from no stored base at all
    private static LuaValue storeBase(LuaValue value) {
        return value.isnil() ? NONE_SENTINEL : value;
    }

    /**
     * Inverse of storeBase: the sentinel reads back as nil.
     */
    private static LuaValue unwrapStored(LuaValue value) {
        return value.raweq(NONE_SENTINEL) ? LuaValue.NIL : value;
    }
}
