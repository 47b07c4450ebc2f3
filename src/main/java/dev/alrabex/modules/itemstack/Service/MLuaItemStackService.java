/*
 * Exposes Lua functions that create, copy, inspect and change class_1799 values. Functions that
 * take a stack read it from argument 2 through MLuaItemWrapper.toItemStack, since argument 1 is
 * the service table under colon calls. Results go back as MLuaItemWrapper.itemTable tables or
 * plain Lua values.
 */
package dev.alrabex.modules.itemstack.Service;

import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.minecraft.MLuaResourceLocations;
import dev.alrabex.minecraft.binding.MLuaItemWrapper;
import dev.alrabex.minecraft.binding.MLuaNbtWrapper;

import java.util.function.Function;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public final class MLuaItemStackService implements MLuaService, LuaBackedService {
    private final Context context;

    public MLuaItemStackService(Context context) {
        this.context = context;
    }

    @Override
    public String name() {
        return "ItemStackService";
    }

    @Override
    public LuaTable toLua() {
        LuaTable table = new LuaTable();
        table.set("__type", "ItemStackService");
        table.set("__side", "Both");
        // Count defaults to 1 when argument 3 is absent or nil.
        table.set("Create", fn(args -> create(args.checkjstring(2), args.optint(3, 1))));
        // Of is the very function already stored under Create, so this line must run after Create
        // is set.
        table.set("Of", table.get("Create"));
        table.set("Empty", fn(args -> MLuaItemWrapper.itemTable(class_1799.field_8037)));
        table.set("Clone", fn(args -> MLuaItemWrapper.itemTable(stack(args.arg(2)).method_7972())));
        table.set("IsEmpty", fn(args -> LuaValue.valueOf(stack(args.arg(2)).method_7960())));
        table.set("GetId", fn(args -> LuaValue.valueOf(id(stack(args.arg(2))))));
        table.set("GetCount", fn(args -> LuaValue.valueOf(stack(args.arg(2)).method_7947())));
        table.set("SetCount", fn(args -> {
            stack(args.arg(2)).method_7939(args.checkint(3));
            return LuaValue.NONE;
        }));
        table.set("GetNbt", fn(args -> {
            class_1799 stack = stack(args.arg(2));
            // With a non-nil key in argument 3, this returns just that value, or nil when
            // method_7985() is false. Without a key, it returns a table given method references
            // bound to this stack rather than a copied snapshot.
            if (args.narg() >= 3 && !args.arg(3).isnil()) {
                return stack.method_7985() ? MLuaNbtWrapper.get(stack.method_7969(), args.checkjstring(3)) : LuaValue.NIL;
            }
            return MLuaNbtWrapper.table(stack::method_7948, stack::method_7980);
        }));
        table.set("SetNbt", fn(args -> {
            MLuaNbtWrapper.set(stack(args.arg(2)).method_7948(), args.checkjstring(3), args.arg(4));
            return LuaValue.NONE;
        }));
        return table;
    }

    private LuaValue create(String id, int count) {
        // The lookup yields an Optional, and an id it does not find raises LuaError. Negative
        // counts are floored, so a count of -5 builds a stack with count 0.
        class_1792 item = class_7923.field_41178.method_17966(MLuaResourceLocations.parse(id)).orElse(null);
        if (item == null) {
            throw new LuaError("[MLua] Unknown item: " + id);
        }
        return MLuaItemWrapper.itemTable(new class_1799(item, Math.max(0, count)));
    }

    private static class_1799 stack(LuaValue value) {
        return MLuaItemWrapper.toItemStack(value);
    }

    private static String id(class_1799 stack) {
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        return id == null ? "minecraft:air" : id.toString();
    }

    /**
     * Lets LuaError pass unchanged so argument-check messages keep their text. Any other exception
     * becomes a LuaError carrying "[MLua] " plus its message.
     */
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
