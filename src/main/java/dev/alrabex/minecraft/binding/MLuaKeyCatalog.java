/*
 * Builds, once per process, a catalog of keyboard and mouse keys for Lua scripts and answers
 * lookups against it. The first call to keysTable or entries reads int constants from the GLFW
 * class by reflection. It turns each one into a key object through a method found on
 * class_3675.class_307 and stores one Lua table per key in two shared maps: one keyed by readable
 * name, one by the key object's string form. valueOf resolves tables or strings against those
 * maps, and every public method synchronizes on the class.
 */
package dev.alrabex.minecraft.binding;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.class_3675;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

public final class MLuaKeyCatalog {
    /**
     * Insertion-ordered: keyboard codes ascending, then mouse codes ascending. keysTable exposes
     * this order, while entries re-sorts by name.
     */
    private static final Map<String, LuaTable> KEYS_BY_NAME = new LinkedHashMap<>();
    private static final Map<String, LuaTable> KEYS_BY_VALUE = new LinkedHashMap<>();
    /**
     * Resolved once when the class loads; a null here makes every createKey call return
     * class_3675.field_16237.
     */
    private static final Method TYPE_GET_OR_CREATE = findTypeGetOrCreate();

    private MLuaKeyCatalog() {
    }

    public static synchronized LuaTable keysTable() {
        // The maps are filled on first use only, and loadKeys always adds at least the fallback
        // set, so loading happens once.
        if (KEYS_BY_NAME.isEmpty()) {
            loadKeys();
        }
        // A fresh outer table is built on each call, but its values are the catalog's own entry
        // tables, so a script that edits one entry changes it for later callers too.
        LuaTable keys = new LuaTable();
        for (Map.Entry<String, LuaTable> entry : KEYS_BY_NAME.entrySet()) {
            keys.set(entry.getKey(), entry.getValue());
        }
        return keys;
    }

    /**
     * Lookups only find keys already loaded by keysTable or entries; before that both maps are
     * empty, and every input falls through to the final return.
     */
    public static synchronized LuaValue valueOf(LuaValue keyOrName) {
        if (keyOrName == null || keyOrName.isnil()) {
            return LuaValue.NIL;
        }
        if (keyOrName.istable()) {
            LuaTable table = keyOrName.checktable();
            // A catalog entry carries Value itself, so it resolves without any map lookup; a table
            // with only Name is matched by name.
            LuaValue direct = table.get("Value");
            if (!direct.isnil()) {
                return direct;
            }

            LuaValue name = table.get("Name");
            if (!name.isnil()) {
                LuaTable byName = KEYS_BY_NAME.get(name.tojstring());
                if (byName != null) {
                    return byName.get("Value");
                }
            }
        }

        // LuaJ numbers also pass isstring, so a number is looked up by its decimal text. A key
        // name such as Space misses here because this map is keyed by value strings, so it is
        // returned unchanged below.
        if (keyOrName.isstring()) {
            LuaTable byValue = KEYS_BY_VALUE.get(keyOrName.tojstring());
            if (byValue != null) {
                return byValue.get("Value");
            }
        }

        // Unmatched input, including a table with neither field, comes back as given.
        return keyOrName;
    }

    public static synchronized List<KeyEntry> entries() {
        if (KEYS_BY_NAME.isEmpty()) {
            loadKeys();
        }
        List<KeyEntry> entries = new ArrayList<>();
        for (Map.Entry<String, LuaTable> entry : KEYS_BY_NAME.entrySet()) {
            LuaTable value = entry.getValue();
            entries.add(new KeyEntry(
                    entry.getKey(),
                    value.get("Value").tojstring(),
                    value.get("Type").tojstring(),
                    value.get("Code").toint()));
        }
        entries.sort(Comparator.comparing(KeyEntry::name));
        return entries;
    }

    private static void loadKeys() {
        // TreeMap keeps codes ascending; when two fields share a code, only the name from
        // whichever field getFields yields later survives.
        Map<Integer, String> keyboard = new TreeMap<>();
        Map<Integer, String> mouse = new TreeMap<>();

        try {
            Class<?> glfw = Class.forName("org.lwjgl.glfw.GLFW");
            for (Field field : glfw.getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class) {
                    continue;
                }
                String name = field.getName();
                if (name.startsWith("GLFW_KEY_")) {
                    // Example: GLFW_KEY_LEFT_SHIFT is stored as LEFT_SHIFT under its code and
                    // later normalized to LeftShift.
                    keyboard.put(field.getInt(null), name.substring("GLFW_KEY_".length()));
                } else if (name.startsWith("GLFW_MOUSE_BUTTON_")) {
                    mouse.put(field.getInt(null), name.substring("GLFW_MOUSE_BUTTON_".length()));
                }
            }
        } catch (Exception ignored) {
            // Whatever was collected is still used; a small fallback set follows if nothing was found.
        }

        for (Map.Entry<Integer, String> key : keyboard.entrySet()) {
            addKey("Keyboard", key.getValue(), key.getKey(), createKey(class_3675.class_307.field_1668, key.getKey()));
        }
        for (Map.Entry<Integer, String> key : mouse.entrySet()) {
            addKey("Mouse", key.getValue(), key.getKey(), createKey(class_3675.class_307.field_1672, key.getKey()));
        }

        // Reached when reflection collected no matching field, for instance when the GLFW class
        // cannot be loaded.
        if (KEYS_BY_NAME.isEmpty()) {
            addKey("Keyboard", "Space", 32, createKey(class_3675.class_307.field_1668, 32));
            addKey("Keyboard", "LeftShift", 340, createKey(class_3675.class_307.field_1668, 340));
            addKey("Keyboard", "LeftControl", 341, createKey(class_3675.class_307.field_1668, 341));
            addKey("Keyboard", "Escape", 256, createKey(class_3675.class_307.field_1668, 256));
            addKey("Keyboard", "Enter", 257, createKey(class_3675.class_307.field_1668, 257));
            addKey("Mouse", "Left", 0, createKey(class_3675.class_307.field_1672, 0));
            addKey("Mouse", "Right", 1, createKey(class_3675.class_307.field_1672, 1));
        }
    }

    /**
     * Both maps point at the same table, so a lookup by name or by value string reaches one entry.
     * A later key with the same name or the same string form replaces the earlier mapping.
     */
    private static void addKey(String type, String glfwName, int code, class_3675.class_306 input) {
        String name = normalizeName(type, glfwName);
        LuaTable key = new LuaTable();
        key.set("Name", name);
        key.set("Value", input.toString());
        key.set("Type", type);
        key.set("Code", LuaValue.valueOf(code));

        // The metatable marks the table as a key through __isKey and repeats its name and value
        // string.
        LuaTable metatable = new LuaTable();
        metatable.set("__isKey", LuaValue.TRUE);
        metatable.set("__keyName", name);
        metatable.set("__keyValue", input.toString());
        key.setmetatable(metatable);

        KEYS_BY_NAME.put(name, key);
        KEYS_BY_VALUE.put(input.toString(), key);
    }

    private static class_3675.class_306 createKey(class_3675.class_307 type, int code) {
        if (TYPE_GET_OR_CREATE == null) {
            return class_3675.field_16237;
        }
        try {
            // Invoked on the type constant with the code as its only argument; any reflective
            // failure gives the same fallback as a missing method.
            return (class_3675.class_306) TYPE_GET_OR_CREATE.invoke(type, code);
        } catch (Exception ignored) {
            return class_3675.field_16237;
        }
    }

    private static Method findTypeGetOrCreate() {
        // Named lookup comes first; getMethod sees only public methods, declared or inherited.
        for (String name : List.of("getOrCreate", "getOrCreate")) {
            try {
                Method method = class_3675.class_307.class.getMethod(name, int.class);
                if (method.getReturnType() == class_3675.class_306.class) {
                    method.setAccessible(true);
                    return method;
                }
            } catch (NoSuchMethodException ignored) {
                // Try the next runtime mapping name.
            }
        }

        // Otherwise the first public method that takes one int and returns class_3675.class_306 is
        // used; getMethods has no fixed order, so if several match, which one is chosen is not
        // defined.
        for (Method method : class_3675.class_307.class.getMethods()) {
            if (method.getParameterCount() == 1
                    && method.getParameterTypes()[0] == int.class
                    && method.getReturnType() == class_3675.class_306.class) {
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }

    /**
     * Traces: mouse LEFT gives MouseLeft, KP_ADD gives NumPadAdd, LEFT_SHIFT gives LeftShift.
     * Because the input is lowercased first, only underscores mark word breaks, so the fallback
     * name LeftShift comes out as Leftshift.
     */
    private static String normalizeName(String type, String glfwName) {
        String name = glfwName.toLowerCase(Locale.ROOT);
        if ("mouse".equalsIgnoreCase(type)) {
            return "Mouse" + pascal(name);
        }
        if (name.startsWith("kp_")) {
            return "NumPad" + pascal(name.substring(3));
        }
        return pascal(name);
    }

    private static String pascal(String value) {
        if (value == null || value.isBlank()) {
            return value;
        }
        StringBuilder result = new StringBuilder();
        // Blank input is returned as is; empty parts from leading, trailing or doubled underscores
        // are skipped, so a_b__c gives ABC and world_1 gives World1.
        for (String part : value.split("_")) {
            if (part.isEmpty()) {
                continue;
            }
            String lower = part.toLowerCase(Locale.ROOT);
            result.append(Character.toUpperCase(lower.charAt(0))).append(lower.substring(1));
        }
        return result.toString();
    }

    public record KeyEntry(String name, String value, String type, int code) {
    }
}
