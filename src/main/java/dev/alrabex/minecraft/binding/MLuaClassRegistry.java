/*
 * Keeps one Lua class table per name and links them into an inheritance chain through metatable
 * __index, so a lookup missing on a class falls through to its parent. getOrCreate creates or
 * returns a class and makes sure its parent link and the shared GetClassName, IsA and ToString
 * methods exist. attachInstance points an instance's metatable at its class, and IsA walks that
 * same chain comparing each table's raw __type with the wanted name.
 */
package dev.alrabex.minecraft.binding;

import java.util.HashMap;
import java.util.Map;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public final class MLuaClassRegistry {
    /**
     * Read and written only inside getOrCreate, which is synchronized; the lock is reentrant, so
     * the nested getOrCreate for a parent does not block.
     */
    private static final Map<String, LuaTable> CLASSES = new HashMap<>();

    private MLuaClassRegistry() {
    }

    /**
     * For an existing name it still reruns ensureParent and ensureCommonMethods, but the parent
     * link is set only while __index is nil, so the first parent given for a name wins. A null or
     * blank parent makes a root, as with the parentName passed on by ensureParent.
     */
    public static synchronized LuaTable getOrCreate(String name, String parentName) {
        LuaTable existing = CLASSES.get(name);
        if (existing != null) {
            ensureParent(existing, parentName);
            ensureCommonMethods(existing, name);
            return existing;
        }

        LuaTable classTable = new LuaTable();
        classTable.rawset("__type", LuaValue.valueOf(name));
        // The boolean true marks a class table, unlike instances, which store the class name
        // string under __class.
        classTable.rawset("__class", LuaValue.TRUE);
        CLASSES.put(name, classTable);
        ensureParent(classTable, parentName);
        ensureCommonMethods(classTable, name);
        return classTable;
    }

    /**
     * Reuses an existing metatable and sets __index only if absent, so an instance whose metatable
     * already indexes elsewhere keeps that link and does not see class methods. __type is
     * overwritten with className on every call.
     */
    public static LuaTable attachInstance(LuaTable instance, String className, String parentName) {
        LuaTable classTable = getOrCreate(className, parentName);
        instance.rawset("__type", LuaValue.valueOf(className));

        LuaValue existingMetaValue = instance.getmetatable();
        LuaTable meta = existingMetaValue != null && existingMetaValue.istable()
                ? existingMetaValue.checktable()
                : new LuaTable();
        if (meta.get("__index").isnil()) {
            meta.set("__index", classTable);
        }
        instance.setmetatable(meta);
        return instance;
    }

    private static void ensureParent(LuaTable classTable, String parentName) {
        if (parentName == null || parentName.isBlank()) {
            return;
        }
        LuaValue metaValue = classTable.getmetatable();
        LuaTable meta = metaValue != null && metaValue.istable() ? metaValue.checktable() : new LuaTable();
        if (meta.get("__index").isnil()) {
            meta.set("__index", getOrCreate(parentName, null));
        }
        classTable.setmetatable(meta);
    }

    private static void ensureCommonMethods(LuaTable classTable, String className) {
        // The flag makes the three methods install once per class table, and ClassName is filled
        // only when absent, so an existing value is kept.
        if (!classTable.rawget("__common_initialized").toboolean()) {
            classTable.rawset("__common_initialized", LuaValue.TRUE);
            classTable.rawset("GetClassName", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    return LuaValue.valueOf(typeName(args.arg1()));
                }
            });
            classTable.rawset("IsA", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    LuaValue self = args.arg1();
                    LuaValue target = args.arg(2);
                    if (target.isnil()) {
                        return LuaValue.FALSE;
                    }
                    // A table target is compared by its __type, so passing the Block class table
                    // checks for "Block"; other targets go through checkjstring.
                    String targetName = target.istable() ? typeName(target) : target.checkjstring();
                    return LuaValue.valueOf(isA(self, targetName));
                }
            });
            classTable.rawset("ToString", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    return LuaValue.valueOf(typeName(args.arg1()));
                }
            });
        }

        if (classTable.rawget("ClassName").isnil()) {
            classTable.rawset("ClassName", LuaValue.valueOf(className));
        }
    }

    /**
     * Non-tables give their Lua type name, such as "number"; tables without a string __type give
     * "Object".
     */
    private static String typeName(LuaValue value) {
        if (!value.istable()) {
            return value.typename();
        }
        LuaValue type = value.checktable().rawget("__type");
        return type.isstring() ? type.tojstring() : "Object";
    }

    /**
     * Checks the value's own raw __type, then each __index table up the chain. For a Block
     * instance and "Instance", the instance's "Block" fails, its __index (the Block class) also
     * says "Block", and that class's __index is the Instance class, which matches. The walk stops
     * once __index is not a table.
     */
    private static boolean isA(LuaValue value, String targetName) {
        if (!value.istable()) {
            return false;
        }
        LuaTable table = value.checktable();
        if (targetName.equals(table.rawget("__type").optjstring(""))) {
            return true;
        }

        LuaValue metaValue = table.getmetatable();
        while (metaValue != null && metaValue.istable()) {
            LuaValue index = metaValue.checktable().get("__index");
            if (!index.istable()) {
                break;
            }
            LuaTable classTable = index.checktable();
            if (targetName.equals(classTable.rawget("__type").optjstring(""))) {
                return true;
            }
            metaValue = classTable.getmetatable();
        }
        return false;
    }
}
