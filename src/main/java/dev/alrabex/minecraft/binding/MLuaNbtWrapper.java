/*
 * Exposes a class_2487 tree to Lua as live proxy tables and converts between tag values and plain
 * Lua values. A proxy built by table holds only a getter, a setter and a path of keys: a String
 * for a class_2487 entry or an Integer for a 1-based class_2499 position. Every read resolves that
 * path against a fresh getter result through tagAtPath. Every write edits that root in place
 * through setAtPath or removeAtPath and then hands the whole root to the setter. toLua and toTag
 * convert scalars, compounds and lists recursively, and a proxy is copied through toTagFromProxy.
 */
package dev.alrabex.minecraft.binding;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_2481;
import net.minecraft.class_2487;
import net.minecraft.class_2489;
import net.minecraft.class_2499;
import net.minecraft.class_2503;
import net.minecraft.class_2514;
import net.minecraft.class_2519;
import net.minecraft.class_2520;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.ThreeArgFunction;
import org.luaj.vm2.lib.TwoArgFunction;
import org.luaj.vm2.lib.VarArgFunction;

public final class MLuaNbtWrapper {
    private MLuaNbtWrapper() {}

    /**
     * Root proxy with an empty path; the getter may return null, in which case reads find nothing
     * and the first write starts from a new empty compound.
     */
    public static LuaTable table(Supplier<class_2487> getter, Consumer<class_2487> setter) {
        return table(getter, setter, List.of());
    }

    /**
     * A fresh table is built on every call and nested proxies are not cached, so two reads of the
     * same key give distinct tables that share one path.
     */
    private static LuaTable table(Supplier<class_2487> getter, Consumer<class_2487> setter, List<Object> path) {
        LuaTable table = new LuaTable();
        table.rawset("__type", LuaValue.valueOf("Nbt"));
        table.rawset("__nbt_proxy", LuaValue.TRUE);
        // The supplier captures the getter and the path rather than a tag, so it follows any
        // writes made to the root after the proxy was built.
        table.rawset("__nbt_source", LuaValue.userdataOf((Supplier<class_2520>) () -> tagAtPath(getter.get(), path)));
        table.rawset("Get", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // Called with colon syntax, so the key is arg 2; unlike plain indexing, a missing
                // key gives nil instead of an empty proxy, which lets scripts test whether it is
                // there.
                return getPathValue(getter, setter, append(path, keyObject(args.arg(2))), false);
            }
        });
        table.rawset("Set", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // The root from the getter is edited in place and then passed back to the setter,
                // even when the path led nowhere writable.
                class_2487 tag = mutable(getter.get());
                setAtPath(tag, append(path, keyObject(args.arg(2))), args.arg(3));
                setter.accept(tag);
                return NONE;
            }
        });
        table.rawset("Remove", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                class_2487 tag = mutable(getter.get());
                // Because removeAtPath resolves the parent without creating anything, removing
                // under a missing branch leaves the tree unchanged.
                removeAtPath(tag, append(path, keyObject(args.arg(2))));
                setter.accept(tag);
                return NONE;
            }
        });

        LuaTable meta = new LuaTable();
        meta.set("__index", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue self, LuaValue key) {
                // Raw fields such as Get, Set, Remove and the __ markers win over NBT data, so a
                // tag key named Get can only be read through proxy:Get("Get").
                LuaValue raw = self.rawget(key);
                if (!raw.isnil()) {
                    return raw;
                }
                if (!key.isstring() && !key.isnumber()) {
                    return NIL;
                }
                // Missing keys come back as empty proxies so chained writes work: for proxy.a.b =
                // 1 with no a, proxy.a is a proxy with path [a], and its __newindex sends path [a,
                // b] to setAtPath, which creates compound a.
                return getPathValue(getter, setter, append(path, keyObject(key)), true);
            }
        });
        meta.set("__newindex", new ThreeArgFunction() {
            @Override
            public LuaValue call(LuaValue self, LuaValue key, LuaValue value) {
                // Other key types, such as tables or booleans, are stored on the proxy table
                // itself and never reach the NBT tree.
                if (!key.isstring() && !key.isnumber()) {
                    self.checktable().rawset(key, value);
                    return NIL;
                }
                class_2487 tag = mutable(getter.get());
                setAtPath(tag, append(path, keyObject(key)), value);
                setter.accept(tag);
                return NIL;
            }
        });
        meta.set("__tostring", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // The tag at the path is read fresh on each tostring, so the text follows later
                // writes.
                class_2520 tag = tagAtPath(getter.get(), path);
                return LuaValue.valueOf(tag == null ? "{}" : tag.toString());
            }
        });
        table.setmetatable(meta);
        return table;
    }

    /**
     * Returns one top-level key as a plain Lua value, a snapshot and not a proxy; a null tag or a
     * key that method_10545 rejects gives nil.
     */
    public static LuaValue get(class_2487 tag, String key) {
        if (tag == null || !tag.method_10545(key)) {
            return LuaValue.NIL;
        }
        return toLua(tag.method_10580(key));
    }

    /**
     * nil goes to method_10551 for the key, and any other value is converted by toTag first; tag
     * must not be null.
     */
    public static void set(class_2487 tag, String key, LuaValue value) {
        if (value.isnil()) {
            tag.method_10551(key);
        } else {
            tag.method_10566(key, toTag(value));
        }
    }

    public static LuaValue toLua(class_2520 tag) {
        // Checked before the numeric branch, so a class_2481 tag becomes a boolean: 0 is false and
        // any other value, for example 5, is true.
        if (tag instanceof class_2481 byteTag) {
            return LuaValue.valueOf(byteTag.method_10698() != 0);
        }
        if (tag instanceof class_2514 numericTag) {
            double value = numericTag.method_10697();
            long integral = numericTag.method_10699();
            // Whole values become Lua integers and the rest become doubles: 3.0 has method_10699
            // of 3, which is equal, so it gives 3; 2.5 has 2, which is not equal, so it gives 2.5.
            return value == integral ? LuaValue.valueOf(integral) : LuaValue.valueOf(value);
        }
        if (tag instanceof class_2519 stringTag) {
            return LuaValue.valueOf(stringTag.method_10714());
        }
        if (tag instanceof class_2487 compoundTag) {
            LuaTable table = new LuaTable();
            // Each string key maps to a recursively converted plain value, so nested compounds
            // become ordinary tables and not proxies.
            for (String key : compoundTag.method_10541()) {
                table.set(key, toLua(compoundTag.method_10580(key)));
            }
            return table;
        }
        if (tag instanceof class_2499 listTag) {
            LuaTable table = new LuaTable();
            for (int i = 0; i < listTag.size(); i++) {
                // Entry i, counted from 0, lands at Lua index i + 1.
                table.set(i + 1, toLua(listTag.method_10534(i)));
            }
            return table;
        }
        // Any other tag kind converts to nil.
        return LuaValue.NIL;
    }

    public static class_2520 toTag(LuaValue value) {
        // A proxy is stored as a structured copy of the tag it currently points to.
        if (value.istable() && value.checktable().rawget("__nbt_proxy").toboolean()) {
            return toTagFromProxy(value.checktable());
        }
        if (value.isboolean()) {
            return class_2481.method_23234(value.toboolean());
        }
        // type() is compared instead of isnumber() because luaj's isnumber is also true for
        // numeric strings, and those must stay strings here.
        if (value.type() == LuaValue.TNUMBER) {
            double numeric = value.todouble();
            // Finite whole numbers become class_2503 through a long cast, so 4.0 gives 4. NaN
            // fails the floor equality and infinities are excluded, so both become class_2489, as
            // 2.5 does.
            if (numeric == Math.floor(numeric) && !Double.isInfinite(numeric)) {
                return class_2503.method_23251((long) numeric);
            }
            return class_2489.method_23241(numeric);
        }
        if (value.isstring()) {
            return class_2519.method_23256(value.tojstring());
        }
        if (value.istable()) {
            LuaTable table = value.checktable();
            // A table with a non-nil [1] becomes a list read from index 1 up to the first nil:
            // {10, 20, x = 1} gives a two-entry list and drops x.
            if (isArray(table)) {
                class_2499 list = new class_2499();
                for (int i = 1; !table.get(i).isnil(); i++) {
                    list.add(toTag(table.get(i)));
                }
                return list;
            }
            class_2487 compound = new class_2487();
            LuaValue key = LuaValue.NIL;
            while (true) {
                Varargs next = table.next(key);
                key = next.arg1();
                if (key.isnil()) {
                    return compound;
                }
                // Only string keys are kept in a compound, so a numeric key in a table whose [1]
                // is nil, such as {[2] = 5}, is dropped.
                if (key.isstring()) {
                    compound.method_10566(key.tojstring(), toTag(next.arg(2)));
                }
            }
        }
        // Any remaining value is stored as a string tag of its tojstring text.
        return class_2519.method_23256(value.tojstring());
    }

    /**
     * Lets writes go ahead when the getter returns null; the new compound reaches storage only
     * through the setter call that follows.
     */
    private static class_2487 mutable(class_2487 tag) {
        return tag == null ? new class_2487() : tag;
    }

    private static boolean isArray(LuaTable table) {
        return !table.get(1).isnil();
    }

    private static LuaValue getPathValue(Supplier<class_2487> getter, Consumer<class_2487> setter,
                                         List<Object> path, boolean missingAsProxy) {
        // Compounds and lists come back as proxies so that edits reach the root; scalars become
        // plain Lua values, and assigning to those does not write back.
        class_2520 tag = tagAtPath(getter.get(), path);
        if (tag == null) {
            return missingAsProxy ? table(getter, setter, path) : LuaValue.NIL;
        }
        if (tag instanceof class_2487 || tag instanceof class_2499) {
            return table(getter, setter, path);
        }
        return toLua(tag);
    }

    private static class_2520 tagAtPath(class_2487 root, List<Object> path) {
        if (root == null) {
            return null;
        }
        class_2520 current = root;
        for (Object segment : path) {
            // Each segment must match its container: a String on a class_2499 or an Integer on a
            // class_2487 ends the walk with null, as does an index outside 1..size.
            if (current instanceof class_2487 compound && segment instanceof String key) {
                current = compound.method_10580(key);
            } else if (current instanceof class_2499 list && segment instanceof Integer index) {
                int zeroBased = index - 1;
                current = zeroBased >= 0 && zeroBased < list.size() ? list.method_10534(zeroBased) : null;
            } else {
                return null;
            }
            if (current == null) {
                return null;
            }
        }
        return current;
    }

    private static void setAtPath(class_2487 root, List<Object> path, LuaValue value) {
        // An empty path would target the root itself, which this method never replaces.
        if (path.isEmpty()) {
            return;
        }
        class_2520 parent = parentTagForSet(root, path);
        Object leaf = path.get(path.size() - 1);
        if (parent instanceof class_2487 compound && leaf instanceof String key) {
            set(compound, key, value);
        } else if (parent instanceof class_2499 list && leaf instanceof Integer index) {
            int zeroBased = index - 1;
            // Indices 1..size replace an entry and size + 1 appends: for a two-entry list, index 3
            // appends and index 5 is ignored.
            if (zeroBased >= 0 && zeroBased < list.size()) {
                list.method_10606(zeroBased, toTag(value));
            } else if (zeroBased == list.size()) {
                list.add(toTag(value));
            }
        }
    }

    /**
     * Walks every segment but the last and creates missing compound entries on the way, choosing a
     * class_2499 when the following segment is an Integer and a class_2487 when it is a String.
     * Missing list positions are never created, so an out-of-range index returns null and
     * setAtPath writes nothing.
     */
    private static class_2520 parentTagForSet(class_2487 root, List<Object> path) {
        class_2520 current = root;
        for (int i = 0; i < path.size() - 1; i++) {
            Object segment = path.get(i);
            Object nextSegment = path.get(i + 1);
            if (current instanceof class_2487 compound && segment instanceof String key) {
                class_2520 next = compound.method_10580(key);
                if (next == null) {
                    next = nextSegment instanceof Integer ? new class_2499() : new class_2487();
                    compound.method_10566(key, next);
                }
                current = next;
            } else if (current instanceof class_2499 list && segment instanceof Integer index) {
                int zeroBased = index - 1;
                if (zeroBased < 0 || zeroBased >= list.size()) {
                    return null;
                }
                current = list.method_10534(zeroBased);
            } else {
                return null;
            }
        }
        return current;
    }

    private static void removeAtPath(class_2487 root, List<Object> path) {
        if (path.isEmpty()) {
            return;
        }
        // tagAtPath is used here instead of parentTagForSet so that removing never creates
        // intermediate entries.
        class_2520 parent = tagAtPath(root, path.subList(0, path.size() - 1));
        Object leaf = path.get(path.size() - 1);
        if (parent instanceof class_2487 compound && leaf instanceof String key) {
            compound.method_10551(key);
        } else if (parent instanceof class_2499 list && leaf instanceof Integer index) {
            int zeroBased = index - 1;
            if (zeroBased >= 0 && zeroBased < list.size()) {
                list.method_10536(zeroBased);
            }
        }
    }

    private static List<Object> append(List<Object> path, Object key) {
        // Copies the path, so deriving a child path never changes the list held by the parent
        // proxy.
        ArrayList<Object> copy = new ArrayList<>(path);
        copy.add(key);
        return copy;
    }

    private static Object keyObject(LuaValue key) {
        // Lua numbers become Integer list positions and everything else must be a string, or
        // checkjstring raises a Lua error; a numeric string such as "1" therefore stays a compound
        // key.
        return key.type() == LuaValue.TNUMBER ? Integer.valueOf(key.checkint()) : key.checkjstring();
    }

    private static class_2520 toTagFromProxy(LuaTable proxy) {
        // The tag is read again through the proxy's path and copied; a missing path gives an empty
        // compound, matching the "{}" that tostring(proxy) shows in Lua.
        @SuppressWarnings("unchecked")
        Supplier<class_2520> source = (Supplier<class_2520>) proxy.rawget("__nbt_source").checkuserdata(Supplier.class);
        class_2520 tag = source.get();
        return tag == null ? new class_2487() : tag.method_10707();
    }
}
