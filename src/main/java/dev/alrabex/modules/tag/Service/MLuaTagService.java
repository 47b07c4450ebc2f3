/*
 * Gives Lua scripts a Tag service whose five entries each return a new, independent tag builder.
 * Add appends ids to a list that only that builder's Build shares. Build serialises the list as a
 * JSON object with a "values" array.
 */
package dev.alrabex.modules.tag.Service;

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

public final class MLuaTagService implements MLuaService, LuaBackedService {

    private final Context context;

    public MLuaTagService(Context context) { this.context = context; }
    public static void DestroyAll(){
    }


    @Override
    public String name() { return "Tag"; }

    @Override
    public LuaTable toLua() {
        LuaTable t = new LuaTable();
        t.set("__type", "Tag");

        // All five entries call the same createBuilder, so the chosen category does not change the
        // builder or its output.
        t.set("Items", fn(args ->
                createBuilder()
        ));
        t.set("Blocks", fn(args ->
                createBuilder()
        ));
        t.set("EntityTypes", fn(args ->
                createBuilder()
        ));
        t.set("Fluids", fn(args ->
                createBuilder()
        ));
        t.set("GameEvents", fn(args ->
                createBuilder()
        ));

        return t;
    }

    private static LuaTable createBuilder() {
        LuaTable builder = new LuaTable();
        final LuaTable values = new LuaTable();

        builder.set("Add", fn(args -> {
            String item = args.arg(2).checkjstring();
            // Appends at length()+1 and returns the builder so calls chain, as in
            // b:Add("a"):Add("b"). Duplicates are kept.
            values.set(values.length() + 1, item);
            return builder;
        }));

        // Build does not clear the list, so later Adds extend the next result. For Add("a") then
        // Add("b"), it returns {"values":["a","b"]}.
        builder.set("Build", fn(args -> {
            JsonArray arr = new JsonArray();
            for (int i = 1; i <= values.length(); i++) {
                arr.add(values.get(i).tojstring());
            }

            JsonObject obj = new JsonObject();
            obj.add("values", arr);
            return LuaValue.valueOf(obj.toString());
        }));

        return builder;
    }



    private static VarArgFunction fn(Function<Varargs, LuaValue> f) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                try { return f.apply(args); }
                catch (LuaError e) { throw e; }
                catch (Exception e) { throw new LuaError("[MLua] " + e.getMessage()); }
            }
        };
    }
}
