/*
 * Builds Lua lookup tables of item and block identifiers, mapping PascalCase names to full id
 * strings both at the top level and inside one subtable per namespace.
 */
package dev.alrabex.minecraft.binding;

import dev.alrabex.minecraft.MLuaResourceLocations;

import java.util.Locale;

import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

public final class MLuaRegistryCatalogs {
    private MLuaRegistryCatalogs() {}

    public static LuaTable items() {
        LuaTable table = new LuaTable();
        try {
            // Any Throwable during iteration is swallowed, so the caller gets whatever entries
            // were added before it, possibly an empty table.
            class_7923.field_41178.method_10235().forEach(id -> add(table, id));
        } catch (Throwable ignored) {}
        return table;
    }

    public static LuaTable blocks() {
        LuaTable table = new LuaTable();
        try {
            class_7923.field_41175.method_10235().forEach(id -> add(table, id));
        } catch (Throwable ignored) {}
        return table;
    }

    /**
     * For minecraft:oak_planks, both root.OakPlanks and root.Minecraft.OakPlanks become
     * "minecraft:oak_planks". The flat name keeps the first id that claims it, while a later id
     * overwrites the namespaced entry. A namespace whose name matches an earlier flat string
     * replaces that string with its table.
     */
    private static void add(LuaTable root, class_2960 id) {
        String value = id.toString();
        String constant = pascalCase(MLuaResourceLocations.path(id));
        String namespace = pascalCase(MLuaResourceLocations.namespace(id));
        if (root.get(constant).isnil()) {
            root.set(constant, LuaValue.valueOf(value));
        }
        LuaValue namespaceValue = root.get(namespace);
        LuaTable namespaceTable;
        if (namespaceValue.istable()) {
            namespaceTable = namespaceValue.checktable();
        } else {
            namespaceTable = new LuaTable();
            root.set(namespace, namespaceTable);
        }
        namespaceTable.set(constant, LuaValue.valueOf(value));
    }

    private static String pascalCase(String id) {
        StringBuilder result = new StringBuilder();
        boolean upperNext = true;
        for (int i = 0; i < id.length(); i++) {
            char c = id.charAt(i);
            if (c == '_' || c == '-' || c == '/' || c == '.') {
                upperNext = true;
            } else if (upperNext) {
                result.append(Character.toUpperCase(c));
                upperNext = false;
            } else {
                result.append(Character.toLowerCase(c));
            }
        }
        // An empty input, or one made only of separators, builds nothing, so the input is
        // upper-cased whole: "__" stays "__".
        if (result.length() == 0) {
            return id.toUpperCase(Locale.ROOT);
        }
        return result.toString();
    }
}
