package dev.alrabex.modules.enums;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Function;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

/**
 * Converts Java enums to Lua enum table values.
 *
 * Wrappers store Java objects internally and convert to Lua values at the
 * boundary via {@link #forJava(Enum)}, and convert Lua values back to Java
 * enums via {@link #toJava(LuaValue, Class)} inside method wrappers. One
 * cached table instance per constant lets Lua compare enum values by reference.
 */
public final class MLuaEnumValue {

    /**
     * None of the three maps ever has entries removed, so every table created here stays
     * registered for the life of the class.
     */
    private static final Map<Class<?>, Map<String, LuaTable>> ENUM_REGISTRY = new HashMap<>();
    /**
     * Identity maps key on the table object itself. A Lua-built table with the same Name and Value
     * fields is not recognised.
     */
    private static final IdentityHashMap<LuaTable, String> LUA_TO_JAVA = new IdentityHashMap<>();
    private static final IdentityHashMap<LuaTable, Class<?>> LUA_TO_CLASS = new IdentityHashMap<>();

    private MLuaEnumValue() {}

    /**
     * This builds and registers a new table on every call. Use forJava to get the shared instance,
     * so that reference comparison in Lua holds.
     */
    public static <T extends Enum<T>> LuaTable create(Class<T> enumClass, T value) {
        String name = value.name();
        LuaTable table = new LuaTable();
        table.set("Name", name);
        // Value holds toString(), which can differ from Name when the enum overrides toString.
        table.set("Value", value.toString());
        LuaTable meta = new LuaTable();
        meta.set("__isEnum", LuaValue.TRUE);
        meta.set("__enumClass", enumClass.getName());
        table.setmetatable(meta);
        LUA_TO_JAVA.put(table, name);
        LUA_TO_CLASS.put(table, enumClass);
        return table;
    }

    public static <T extends Enum<T>> T toJava(LuaValue value, Class<T> enumClass) {
        if (!value.istable()) return null;
        LuaTable table = value.checktable();
        Class<?> actualClass = LUA_TO_CLASS.get(table);
        // The class must match exactly. A table from another enum class, or one not made here,
        // gives null rather than an exception.
        if (actualClass != enumClass) return null;
        String name = LUA_TO_JAVA.get(table);
        return name == null ? null : Enum.valueOf(enumClass, name);
    }

    public static boolean isEnum(LuaValue value, Class<?> enumClass) {
        if (!value.istable()) return false;
        LuaTable table = value.checktable();
        return LUA_TO_CLASS.get(table) == enumClass;
    }

    public static <T extends Enum<T>> LuaTable forJava(T value) {
        Class<T> enumClass = value.getDeclaringClass();
        Map<String, LuaTable> classMap = ENUM_REGISTRY.computeIfAbsent(enumClass, k -> new HashMap<>());
        // Tables are created on first request per constant name, and later calls return that same
        // table.
        return classMap.computeIfAbsent(value.name(), k -> create(enumClass, value));
    }

    public static <T extends Enum<T>> LuaTable enumConstants(Class<T> enumClass, Function<T, Boolean> include) {
        return enumConstants(enumClass, include, Enum::name);
    }

    /**
     * Keys come from name(value). The game's enums carry intermediary constant names (field_9215)
     * at run time, so their tables are named through the project's own readable enums.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Enum<T>> LuaTable enumConstants(Class<T> enumClass, Function<T, Boolean> include, Function<T, String> name) {
        LuaTable constants = new LuaTable();
        T[] values = (T[]) enumClass.getEnumConstants();
        for (T value : values) {
            if (include == null || include.apply(value)) {
                constants.set(displayName(name.apply(value)), forJava(value));
            }
        }
        return constants;
    }

    /**
     * Splits on underscores and capitalises each part, so MOVE_SLOW_DOWN becomes MoveSlowDown.
     * Null or empty input is returned as is.
     */
    private static String displayName(String enumName) {
        if (enumName == null || enumName.isEmpty()) return enumName;
        StringBuilder sb = new StringBuilder();
        String[] parts = enumName.split("_");
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i].toLowerCase();
            sb.append(Character.toUpperCase(p.charAt(0))).append(p.substring(1));
        }
        return sb.toString();
    }
}
