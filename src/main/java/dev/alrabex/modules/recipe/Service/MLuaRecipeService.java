/*
 * Exposes to Lua a table of recipe functions that check their arguments and return recipe JSON as
 * a plain string. Shaped and Shapeless return a builder table whose methods close over per-call
 * state: a fixed-length pattern array and key map, or an ingredient list. Each builder method
 * returns the builder, so calls can be chained, and Build reads the current state and emits the
 * JSON. Smelting and Stonecutting validate and emit JSON in a single call. Top-level functions go
 * through fn so failures reach Lua as a LuaError, and every string copied into the JSON passes
 * through jsonEscape.
 */
package dev.alrabex.modules.recipe.Service;

import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.minecraft.MLuaResourceLocations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

/**
 * Data-driven recipe service. Produces recipe JSON compatible with Minecraft's recipe system.
 *
 * <p>Shaped and shapeless recipes use builders: the Lua side chains calls and the final Build
 * returns the JSON string. Smelting and stonecutting recipes return the JSON string directly.</p>
 */
public final class MLuaRecipeService implements MLuaService, LuaBackedService {

    private final Context context;

    /**
     * There is nothing to release: builder state lives only in the closures of each builder table,
     * and those closures die with the table.
     */
    public static void DestroyAll() { /* stateless */ }

    public MLuaRecipeService(Context context) {
        this.context = context;
    }

    @Override
    public String name() {
        return "Recipe";
    }

    @Override
    public LuaTable toLua() {
        LuaTable table = new LuaTable();
        table.set("__type", "Recipe");
        table.set("__side", "Both");

        // Recipe.Shaped(rows, output, count) → builder
        table.set("Shaped", fn(args -> {
            // Index 1 is the receiver of a colon call, so the row count is argument 2. The count
            // defaults to 1 when it is omitted or nil.
            int rows = args.checkint(2);
            String output = args.checkjstring(3);
            int count = args.optint(4, 1);
            // Called only for its check, and the parsed value is discarded. Anything it throws
            // other than a LuaError is rewrapped by fn with the [MLua] prefix.
            MLuaResourceLocations.parse(output);
            if (rows < 1 || rows > 3)
                throw new org.luaj.vm2.LuaError("[MLua] Shaped recipe row count must be 1-3");
            if (count < 1) throw new org.luaj.vm2.LuaError("[MLua] Shaped recipe count must be at least 1");

            // Collect pattern rows and key-to-item mappings
            final String[] pattern = new String[rows];
            // Captured by the builder closures below, so each Shaped call gets its own pattern and
            // key map. HashMap does not keep insertion order, so the key entries can appear in the
            // JSON in any order.
            final Map<String, String> keyMap = new HashMap<>();

            LuaTable builder = new LuaTable();
            builder.set("__type", "ShapedRecipeBuilder");
            // Stores up to the row count of strings, starting at argument 2, and ignores any extra
            // strings. Calling Row again overwrites the stored rows from the first row onward.
            builder.set("Row", new org.luaj.vm2.lib.VarArgFunction() {
                @Override
                public org.luaj.vm2.Varargs invoke(Varargs args) {
                    for (int i = 0; i < pattern.length; i++) {
                        int argIdx = i + 2; // skip 'self'
                        if (argIdx > args.narg()) break;
                        String row = args.checkjstring(argIdx);
                        if (i == 0) {
                            // Validate all rows have same width
                            for (int r = 1; r < pattern.length; r++) {
                                // On the first row, every later row up to the row count is read.
                                // Passing fewer strings than rows therefore fails here, even
                                // though the outer loop would stop early. Example: with rows 3,
                                // the strings "AB","AB","A" fail because 1 differs from 2.
                                if (row.length() != args.checkjstring(r + 2).length())
                                    throw new org.luaj.vm2.LuaError(
                                        "[MLua] All Shaped pattern rows must have the same length");
                            }
                        }
                        pattern[i] = row;
                    }
                    return builder;
                }
            });
            // Binds a one-character pattern symbol to an item id, and binding the same symbol
            // again replaces the item. Symbols are not checked against the pattern, so unused or
            // missing symbols pass straight into the JSON.
            builder.set("WithKey", new org.luaj.vm2.lib.VarArgFunction() {
                @Override
                public org.luaj.vm2.Varargs invoke(Varargs args) {
                    String ch = args.checkjstring(2);
                    String itemId = args.checkjstring(3);
                    // The item id is checked before the key length, so a bad id is reported first.
                    // This builder function is not wrapped by fn, so errors from parse reach Lua
                    // as thrown.
                    MLuaResourceLocations.parse(itemId);
                    if (ch.length() != 1)
                        throw new org.luaj.vm2.LuaError("[MLua] Shaped recipe key must be a single character");
                    keyMap.put(ch, itemId);
                    return builder;
                }
            });
            // Build does not reset any state. It can be called repeatedly, even after further Row
            // or WithKey calls, and each call produces JSON from the state at that moment.
            builder.set("Build", new org.luaj.vm2.lib.VarArgFunction() {
                @Override
                public org.luaj.vm2.Varargs invoke(Varargs args) {
                    for (int i = 0; i < pattern.length; i++) {
                        // A row stays null only when Row was never called or was called with no
                        // strings. A Row call that covers fewer rows than the count already fails
                        // during width validation.
                        if (pattern[i] == null)
                            throw new org.luaj.vm2.LuaError("[MLua] Shaped recipe row " + (i+1) + " not set");
                    }
                    // Build JSON
                    StringBuilder json = new StringBuilder();
                    json.append("{\"type\":\"minecraft:crafting_shaped\",");
                    // Pattern
                    json.append("\"pattern\":[");
                    for (int i = 0; i < pattern.length; i++) {
                        if (i > 0) json.append(",");
                        json.append("\"").append(jsonEscape(pattern[i])).append("\"");
                    }
                    json.append("],");
                    // Key
                    json.append("\"key\":{");
                    boolean first = true;
                    for (Map.Entry<String, String> entry : keyMap.entrySet()) {
                        if (!first) json.append(",");
                        first = false;
                        json.append("\"").append(jsonEscape(entry.getKey())).append("\":{\"item\":\"")
                            .append(jsonEscape(entry.getValue())).append("\"}");
                    }
                    json.append("},");
                    // Result
                    json.append("\"result\":{\"item\":\"").append(jsonEscape(output)).append("\"");
                    // A count of 1 leaves the field out. Example: Shaped(2, "minecraft:torch", 4)
                    // gives the result {"item":"minecraft:torch","count":4}.
                    if (count > 1) json.append(",\"count\":").append(count);
                    json.append("}}");
                    // valueOf here is inherited from LuaValue through the anonymous
                    // VarArgFunction.
                    return valueOf(json.toString());
                }
            });
            return builder;
        }));

        // Recipe.Shapeless(output, count) → builder
        table.set("Shapeless", fn(args -> {
            // Output is argument 2 and count is argument 3; the count defaults to 1.
            String output = args.checkjstring(2);
            int count = args.optint(3, 1);
            MLuaResourceLocations.parse(output);
            if (count < 1) throw new org.luaj.vm2.LuaError("[MLua] Shapeless recipe count must be at least 1");

            // Keeps insertion order and duplicates, so adding the same item twice makes it
            // required twice.
            final List<String> ingredients = new ArrayList<>();

            LuaTable builder = new LuaTable();
            builder.set("__type", "ShapelessRecipeBuilder");
            builder.set("AddIngredient", new org.luaj.vm2.lib.VarArgFunction() {
                @Override
                public org.luaj.vm2.Varargs invoke(Varargs args) {
                    String itemId = args.checkjstring(2);
                    MLuaResourceLocations.parse(itemId);
                    ingredients.add(itemId);
                    return builder;
                }
            });
            builder.set("Build", new org.luaj.vm2.lib.VarArgFunction() {
                @Override
                public org.luaj.vm2.Varargs invoke(Varargs args) {
                    // Checked at Build time rather than at creation, because ingredients arrive
                    // only through AddIngredient.
                    if (ingredients.isEmpty())
                        throw new org.luaj.vm2.LuaError("[MLua] Shapeless recipe must have at least one ingredient");
                    StringBuilder json = new StringBuilder();
                    json.append("{\"type\":\"minecraft:crafting_shapeless\",");
                    json.append("\"ingredients\":[");
                    for (int i = 0; i < ingredients.size(); i++) {
                        if (i > 0) json.append(",");
                        // Each ingredient is written as an {"item": id} object, in the order it
                        // was added.
                        json.append("{\"item\":\"").append(jsonEscape(ingredients.get(i))).append("\"}");
                    }
                    json.append("],");
                    json.append("\"result\":{\"item\":\"").append(jsonEscape(output)).append("\"");
                    if (count > 1) json.append(",\"count\":").append(count);
                    json.append("}}");
                    return valueOf(json.toString());
                }
            });
            return builder;
        }));

        // Recipe.Smelting(input, output, experience, cookTime)
        table.set("Smelting", fn(args -> {
            String input = args.checkjstring(2);
            String output = args.checkjstring(3);
            // Experience defaults to 0.35 and is not range-checked. StringBuilder writes it in
            // Java double format, so a value of 1 appears as 1.0.
            double xp = args.optdouble(4, 0.35);
            int cookTime = args.optint(5, 200); // 10 seconds
            MLuaResourceLocations.parse(input);
            MLuaResourceLocations.parse(output);
            if (cookTime < 1) throw new org.luaj.vm2.LuaError("[MLua] Smelting cookTime must be at least 1");

            StringBuilder json = new StringBuilder();
            json.append("{\"type\":\"minecraft:smelting\",");
            json.append("\"ingredient\":{\"item\":\"").append(jsonEscape(input)).append("\"},");
            // Unlike the shaped and shapeless forms, the result here is a bare id string rather
            // than an item object, and no count is written.
            json.append("\"result\":\"").append(jsonEscape(output)).append("\",");
            json.append("\"experience\":").append(xp).append(",");
            json.append("\"cookingtime\":").append(cookTime);
            json.append("}");
            return LuaValue.valueOf(json.toString());
        }));

        // Recipe.Stonecutting(input, output, count)
        table.set("Stonecutting", fn(args -> {
            String input = args.checkjstring(2);
            String output = args.checkjstring(3);
            int count = args.optint(4, 1);
            MLuaResourceLocations.parse(input);
            MLuaResourceLocations.parse(output);
            if (count < 1) throw new org.luaj.vm2.LuaError("[MLua] Stonecutting count must be at least 1");

            StringBuilder json = new StringBuilder();
            json.append("{\"type\":\"minecraft:stonecutting\",");
            json.append("\"ingredient\":{\"item\":\"").append(jsonEscape(input)).append("\"},");
            json.append("\"result\":\"").append(jsonEscape(output)).append("\"");
            // As with the crafting recipes, the count field is written only when it is above 1.
            if (count > 1) json.append(",\"count\":").append(count);
            json.append("}");
            return LuaValue.valueOf(json.toString());
        }));

        return table;
    }

    /**
     * Adapts a lambda to a VarArgFunction. A LuaError passes through unchanged so its message
     * keeps its own prefix. Any other exception becomes a LuaError made of "[MLua] " and the
     * exception's message, which prints as null when the message is absent.
     */
    private static VarArgFunction fn(java.util.function.Function<Varargs, LuaValue> body) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                try {
                    return body.apply(args);
                } catch (org.luaj.vm2.LuaError e) {
                    throw e;
                } catch (Exception e) {
                    throw new org.luaj.vm2.LuaError("[MLua] " + e.getMessage());
                }
            }
        };
    }

    private static String jsonEscape(String s) {
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again. Example: a"b becomes a\"b; in the reverse order it would become
        // a\\"b, which ends the JSON string early. Only these two characters are handled.
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
