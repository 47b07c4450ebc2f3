/*
 * Builds the Lua "Components" table, whose functions attach, fetch, list, remove and clear named
 * behavior components on an entity. Every function first resolves its entity argument with
 * requireEntity for the current side. It then forwards to MLuaEntityComponentManager with that
 * side, so client and server work on separate component sets as the manager keys them. Errors
 * thrown by the manager surface to Lua through fn.
 */
package dev.alrabex.modules.components.Service;

import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.runtime.entity.MLuaEntityComponentManager;

import java.util.List;
import java.util.function.Function;

import net.minecraft.class_1297;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public final class MLuaComponentsService implements MLuaService, LuaBackedService {
    private final MLuaService.Context context;

    public MLuaComponentsService(MLuaService.Context context) {
        this.context = context;
    }

    @Override
    public String name() {
        return "Components";
    }

    @Override
    public LuaTable toLua() {
        LuaTable services = new LuaTable();
        services.set("__type", "Components");
        services.set("__side", "Both");

        services.set("Attach", fn(args -> {
            class_1297 entity = requireEntity(args.arg(2));
            // Argument 3 is the component name and argument 4 the table passed to the manager.
            // Whatever the manager returns is handed straight back to Lua.
            return MLuaEntityComponentManager.attach(entity, context.mlua().side(), args.checkjstring(3), args.checktable(4));
        }));

        services.set("Get", fn(args -> {
            class_1297 entity = requireEntity(args.arg(2));
            return MLuaEntityComponentManager.get(entity, context.mlua().side(), args.checkjstring(3));
        }));

        services.set("List", fn(args -> {
            class_1297 entity = requireEntity(args.arg(2));
            List<String> names = MLuaEntityComponentManager.list(entity, context.mlua().side());
            LuaTable result = new LuaTable();
            // Shifts the manager's 0-based Java list into a 1-based Lua array, so index 0 becomes
            // key 1.
            for (int i = 0; i < names.size(); i++) {
                result.set(i + 1, names.get(i));
            }
            return result;
        }));

        services.set("Remove", fn(args -> {
            class_1297 entity = requireEntity(args.arg(2));
            MLuaEntityComponentManager.remove(entity, context.mlua().side(), args.checkjstring(3));
            return LuaValue.NONE;
        }));

        services.set("Clear", fn(args -> {
            class_1297 entity = requireEntity(args.arg(2));
            MLuaEntityComponentManager.clear(entity, context.mlua().side());
            return LuaValue.NONE;
        }));

        return services;
    }

    /**
     * Resolves the Lua value to an entity for the current side and turns a null result into a
     * LuaError. The message names the side in lower case, for example "server".
     */
    private class_1297 requireEntity(LuaValue value) {
        class_1297 entity = MLuaEntityComponentManager.resolveEntity(value, context.mlua().side());
        if (entity == null) {
            throw new LuaError("[MLua] Entity could not be resolved on " + context.mlua().side().name().toLowerCase());
        }
        return entity;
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
                    // Uses getMessage rather than toString, so the exception class is dropped, and
                    // an exception without a message produces "[MLua] null".
                    throw new LuaError("[MLua] " + e.getMessage());
                }
            }
        };
    }
}
