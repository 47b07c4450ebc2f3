/*
 * Builds the Lua table of texture id strings: a `new`/`New` constructor, `Item` and `Block`
 * subtables, and fixed ids for a missing texture and two placeholders. The two subtables are
 * filled by walking the ids that `class_7923.field_41178` and `class_7923.field_41175` enumerate.
 * `add` turns each id into `namespace:folder/path` and stores it under a PascalCase key, both at
 * the top level and inside a PascalCase namespace subtable.
 */
package dev.alrabex.minecraft.binding;

import dev.alrabex.minecraft.MLuaResourceLocations;

import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

/** Texture table exposing item and block texture ids to Lua. */
public final class MLuaTextureBindings {
    private MLuaTextureBindings() {
    }

    public static LuaTable textureGlobal() {
        LuaTable table = new LuaTable();
        table.set("new", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                LuaTable textures = new LuaTable();
                // A nil first argument yields an empty table; otherwise `checkjstring` converts it
                // to a Java string or raises a Lua error.
                if (!args.arg(1).isnil()) textures.set("All", args.checkjstring(1));
                return textures;
            }
        });
        // Both keys share one function object, so either spelling behaves the same.
        table.set("New", table.get("new"));
        table.set("Item", itemTextures());
        table.set("Block", blockTextures());
        table.set("Missing", LuaValue.valueOf("minecraft:missingno"));
        table.set("ItemPlaceholder", LuaValue.valueOf("mlua:item/placeholder"));
        table.set("BlockPlaceholder", LuaValue.valueOf("mlua:block/placeholder"));
        return table;
    }

    private static LuaTable itemTextures() {
        LuaTable table = new LuaTable();
        try {
            // A throw partway through keeps the entries added so far, and the table is returned
            // either way, possibly empty.
            class_7923.field_41178.method_10235().forEach(id -> add(table, id, "item"));
        } catch (Throwable ignored) {
        }
        return table;
    }

    private static LuaTable blockTextures() {
        LuaTable table = new LuaTable();
        try {
            class_7923.field_41175.method_10235().forEach(id -> add(table, id, "block"));
        } catch (Throwable ignored) {
        }
        return table;
    }

    private static void add(LuaTable root, class_2960 id, String folder) {
        String path = MLuaResourceLocations.path(id);
        String namespaceId = MLuaResourceLocations.namespace(id);
        // Example: namespace "minecraft", path "oak_planks" and folder "block" give
        // "minecraft:block/oak_planks", the key "OakPlanks" and the namespace key "Minecraft".
        String value = namespaceId + ":" + folder + "/" + path;
        String constant = pascalCase(path);
        String namespace = pascalCase(namespaceId);
        // The top-level key is set only if absent, so when two namespaces share a path the first
        // one enumerated keeps it, while the namespace subtable always overwrites.
        if (root.get(constant).isnil()) root.set(constant, LuaValue.valueOf(value));
        LuaValue namespaceValue = root.get(namespace);
        LuaTable namespaceTable;
        // If a string from a path equal to the namespace name already holds this key, it is
        // replaced by a new subtable.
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
            // Separators are dropped and set the next kept character to upper case; every other
            // character is lower-cased, so "light_blue-WOOL" becomes "LightBlueWool".
            if (c == '_' || c == '-' || c == '/' || c == '.') {
                upperNext = true;
                continue;
            }
            if (upperNext) {
                result.append(Character.toUpperCase(c));
                upperNext = false;
            } else {
                result.append(Character.toLowerCase(c));
            }
        }
        // An empty id, or one made only of separators, is returned unchanged.
        return result.length() == 0 ? id : result.toString();
    }
}
