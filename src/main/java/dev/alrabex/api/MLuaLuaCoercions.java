/*
 * Converts between LuaJ values and plain Java objects in both directions. Lua tables become a List
 * when index 1 is set and a string-keyed Map otherwise, nested tables are converted recursively,
 * and every Lua number comes back as a Double.
 */
package dev.alrabex.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

public final class MLuaLuaCoercions {
    private MLuaLuaCoercions() {
    }

    public static Map<String, Object> mapFromLua(LuaTable table) {
        Map<String, Object> values = new HashMap<>();
        LuaValue key = LuaValue.NIL;
        while (true) {
            Varargs next = table.next(key);
            key = next.arg1();
            if (key.isnil()) {
                break;
            }
            // Keys become their string form, so numeric key 1 is stored as "1"; a repeated string
            // form overwrites the earlier entry.
            values.put(key.tojstring(), javaValue(next.arg(2)));
        }
        return values;
    }

    public static Object javaValue(LuaValue value) {
        if (value.istable()) {
            LuaTable table = value.checktable();
            // The list stops at the first nil index, so {1, 2, nil, 4} yields [1.0, 2.0], and
            // non-integer keys in such a table are not copied.
            if (table.get(1).isnil()) {
                return mapFromLua(table);
            }
            ArrayList<Object> list = new ArrayList<>();
            int index = 1;
            while (!table.get(index).isnil()) {
                list.add(javaValue(table.get(index++)));
            }
            return list;
        }
        if (value.isboolean()) {
            return value.toboolean();
        }
        if (value.type() == LuaValue.TNUMBER) {
            return Double.valueOf(value.todouble());
        }
        // Functions, userdata and nil all map to null.
        return value.isstring() ? value.tojstring() : null;
    }

    public static LuaValue toLuaValue(Object value) {
        if (value == null) {
            return LuaValue.NIL;
        }
        if (value instanceof Boolean bool) {
            return LuaValue.valueOf(bool.booleanValue());
        }
        if (value instanceof Integer integer) {
            return LuaValue.valueOf(integer.intValue());
        }
        if (value instanceof Long longValue) {
            return LuaValue.valueOf(longValue.longValue());
        }
        if (value instanceof Float floatValue) {
            return LuaValue.valueOf(floatValue.floatValue());
        }
        if (value instanceof Double doubleValue) {
            return LuaValue.valueOf(doubleValue.doubleValue());
        }
        if (value instanceof String string) {
            return LuaValue.valueOf(string);
        }
        // Any other type, including Short, Byte, maps and lists, becomes its String.valueOf text
        // rather than a table.
        return LuaValue.valueOf(String.valueOf(value));
    }
}
