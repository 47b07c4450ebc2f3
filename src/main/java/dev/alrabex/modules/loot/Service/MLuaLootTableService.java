/*
 * Builds loot table JSON text from Lua. Create returns a builder table whose functions share one
 * Gson JsonArray of pool objects and a shared pool index. AddEntry, SetRolls and SetBonusRolls
 * edit the pool at that index and return the builder for chaining. Build serializes the pools
 * under a type of loot_table, and Empty returns the same shape with no pools. Callers receive only
 * a JSON string.
 */
package dev.alrabex.modules.loot.Service;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;

import java.util.function.Function;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public final class MLuaLootTableService implements MLuaService, LuaBackedService {
    private final Context context;

    public static void DestroyAll() {}

    public MLuaLootTableService(Context context) {
        this.context = context;
    }

    @Override
    public String name() {
        return "LootTable";
    }

    @Override
    public LuaTable toLua() {
        LuaTable table = new LuaTable();
        table.set("__type", "LootTable");
        table.set("__side", "Both");
        // poolCount defaults to 1. Zero or a negative value raises LuaError before any builder
        // exists.
        table.set("Create", fn(args -> {
            int poolCount = args.optint(2, 1);
            if (poolCount < 1) {
                throw new LuaError("[MLua] LootTable:Create poolCount must be at least 1");
            }
            return createBuilder(poolCount);
        }));
        table.set("Empty", fn(args -> {
            JsonObject root = new JsonObject();
            root.addProperty("type", "loot_table");
            root.add("pools", new JsonArray());
            // Returns the string {"type":"loot_table","pools":[]} without creating a builder.
            return LuaValue.valueOf(root.toString());
        }));
        return table;
    }

    private LuaTable createBuilder(int poolCount) {
        // State stored as a single JsonArray of poolCount pool objects.
        // Pool objects are mutable — callers mutate them via AddEntry etc.
        JsonArray pools = new JsonArray();

        for (int i = 0; i < poolCount; i++) {
            JsonObject pool = new JsonObject();
            pool.add("entries", new JsonArray());
            pools.add(pool);
        }

        // A one-element array gives the anonymous functions below a shared, changeable index,
        // since captured locals must be effectively final.
        int[] currentPool = {0};
        LuaTable builder = new LuaTable();

        builder.set("AddEntry", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // Argument 1 is the builder under colon calls. Item id and weight are required,
                // and quality is optional.
                String itemId = args.checkjstring(2);
                int weight    = args.checkint(3);
                int quality   = args.optint(4, 0);

                JsonObject entry = new JsonObject();
                entry.addProperty("type",   "item");
                entry.addProperty("name",   itemId);
                entry.addProperty("weight", weight);
                // Quality 0 is left out of the JSON, so AddEntry("minecraft:stone", 5) adds
                // {"type":"item","name":"minecraft:stone","weight":5} to the current pool's
                // entries.
                if (quality != 0) entry.addProperty("quality", quality);

                pools.get(currentPool[0]).getAsJsonObject()
                     .getAsJsonArray("entries").add(entry);
                return builder;
            }
        });

        builder.set("SetRolls", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                int min = args.checkint(2);
                // One number stores rolls as a plain integer, and a non-nil second number stores
                // {"min":a,"max":b}. For example, SetRolls(1, 3) gives "rolls":{"min":1,"max":3}.
                // A later call replaces the earlier rolls value.
                if (args.narg() >= 3 && !args.arg(3).isnil()) {
                    int max = args.checkint(3);
                    JsonObject rolls = new JsonObject();
                    rolls.addProperty("min", min);
                    rolls.addProperty("max", max);
                    pools.get(currentPool[0]).getAsJsonObject().add("rolls", rolls);
                } else {
                    pools.get(currentPool[0]).getAsJsonObject().addProperty("rolls", min);
                }
                return builder;
            }
        });

        builder.set("SetBonusRolls", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                int min = args.checkint(2);
                // Follows the same shape rules as SetRolls, written to the bonus_rolls key.
                if (args.narg() >= 3 && !args.arg(3).isnil()) {
                    int max = args.checkint(3);
                    JsonObject bonus = new JsonObject();
                    bonus.addProperty("min", min);
                    bonus.addProperty("max", max);
                    pools.get(currentPool[0]).getAsJsonObject().add("bonus_rolls", bonus);
                } else {
                    pools.get(currentPool[0]).getAsJsonObject().addProperty("bonus_rolls", min);
                }
                return builder;
            }
        });

        builder.set("Build", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // A fresh root is built on each call around the live pools array. The builder
                // therefore stays usable, and later edits appear in the next Build.
                JsonObject root = new JsonObject();
                root.addProperty("type", "loot_table");
                root.add("pools", pools);
                return LuaValue.valueOf(root.toString());
            }
        });

        return builder;
    }

    private static VarArgFunction fn(Function<Varargs, LuaValue> body) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                try {
                    return body.apply(args);
                } catch (LuaError e) {
                    throw e;
                } catch (Exception e) {
                    throw new LuaError("[MLua] " + e.getMessage());
                }
            }
        };
    }
}
