/*
 * Exposes per-entity model part overrides to Lua as a table of functions that forward to
 * MLuaClientModelManager. Each function except ResolvePartName first checks that the runtime side
 * is CLIENT. Where an entity is needed, the function then turns argument 2 into an entity id with
 * resolveEntityId. Setters store CFrame, offset, scale or visibility per part; clear functions
 * remove a part, an entity or everything; getters copy stored state back into new Lua tables.
 * Every function is wrapped by fn, so failures reach Lua as a LuaError.
 */
package dev.alrabex.modules.model.Service;

import dev.alrabex.common.enums.Side;
import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.math.MLuaCFrame;
import dev.alrabex.runtime.client.MLuaClientModelManager;

import java.util.Map;
import java.util.function.Function;

import net.minecraft.class_1297;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public final class MLuaModelService implements MLuaService, LuaBackedService {
    private final MLuaService.Context context;

    public MLuaModelService(MLuaService.Context context) {
        this.context = context;
    }

    @Override
    public String name() {
        return "ModelService";
    }

    @Override
    public LuaTable toLua() {
        LuaTable table = new LuaTable();
        table.set("__type", "ModelService");
        table.set("__side", "Client");

        // Skips ensureClient, so it works on any side; the name is normalised by
        // MLuaClientModelManager.
        table.set("ResolvePartName", fn(args -> LuaValue.valueOf(
                MLuaClientModelManager.normalizePartName(args.checkjstring(2)))));

        table.set("SetPartCFrame", fn(args -> {
            ensureClient();
            int entityId = resolveEntityId(args.arg(2));
            MLuaClientModelManager.setCFrame(entityId, args.checkjstring(3), MLuaCFrame.fromLua(args.arg(4)));
            return LuaValue.NONE;
        }));

        table.set("SetPartOffset", fn(args -> {
            ensureClient();
            int entityId = resolveEntityId(args.arg(2));
            MLuaClientModelManager.setOffset(entityId, args.checkjstring(3), args.checktable(4));
            return LuaValue.NONE;
        }));

        table.set("SetPartScale", fn(args -> {
            ensureClient();
            int entityId = resolveEntityId(args.arg(2));
            MLuaClientModelManager.setScale(entityId, args.checkjstring(3), args.checktable(4));
            return LuaValue.NONE;
        }));

        table.set("SetPartVisible", fn(args -> {
            ensureClient();
            int entityId = resolveEntityId(args.arg(2));
            MLuaClientModelManager.setVisible(entityId, args.checkjstring(3), args.checkboolean(4));
            return LuaValue.NONE;
        }));

        table.set("SetPart", fn(args -> {
            ensureClient();
            int entityId = resolveEntityId(args.arg(2));
            String part = args.checkjstring(3);
            LuaTable props = args.checktable(4);
            // Applies only the keys present in props, in the order CFrame, Offset, Scale, Visible.
            // Absent keys leave the stored value alone, and a wrongly typed key raises after the
            // earlier keys have already been applied.
            if (!props.get("CFrame").isnil()) {
                MLuaClientModelManager.setCFrame(entityId, part, MLuaCFrame.fromLua(props.get("CFrame")));
            }
            if (!props.get("Offset").isnil()) {
                MLuaClientModelManager.setOffset(entityId, part, props.get("Offset").checktable());
            }
            if (!props.get("Scale").isnil()) {
                MLuaClientModelManager.setScale(entityId, part, props.get("Scale").checktable());
            }
            if (!props.get("Visible").isnil()) {
                MLuaClientModelManager.setVisible(entityId, part, props.get("Visible").checkboolean());
            }
            return LuaValue.NONE;
        }));

        table.set("ClearPart", fn(args -> {
            ensureClient();
            MLuaClientModelManager.clearPart(resolveEntityId(args.arg(2)), args.checkjstring(3));
            return LuaValue.NONE;
        }));

        table.set("ClearModel", fn(args -> {
            ensureClient();
            MLuaClientModelManager.clearEntity(resolveEntityId(args.arg(2)));
            return LuaValue.NONE;
        }));

        table.set("ClearAll", fn(args -> {
            ensureClient();
            MLuaClientModelManager.clearAll();
            return LuaValue.NONE;
        }));
        // Clear and ClearAll hold the same function object, so they behave identically.
        table.set("Clear", table.get("ClearAll"));

        // The result maps each part name to a table holding only the fields whose stored value is
        // non-null; for example, a part with only visibility set gives {Visible = false}.
        table.set("GetModelState", fn(args -> {
            ensureClient();
            LuaTable out = new LuaTable();
            int entityId = resolveEntityId(args.arg(2));
            for (Map.Entry<String, MLuaClientModelManager.PartState> entry : MLuaClientModelManager.getState(entityId).entrySet()) {
                LuaTable part = new LuaTable();
                if (entry.getValue().cframe() != null) {
                    part.set("CFrame", entry.getValue().cframe().toLua());
                }
                if (entry.getValue().offset() != null) {
                    part.set("Offset", entry.getValue().offset());
                }
                if (entry.getValue().scale() != null) {
                    part.set("Scale", entry.getValue().scale());
                }
                if (entry.getValue().visible() != null) {
                    part.set("Visible", LuaValue.valueOf(entry.getValue().visible()));
                }
                out.set(entry.getKey(), part);
            }
            return out;
        }));

        table.set("GetPartNames", fn(args -> {
            ensureClient();
            LuaTable out = new LuaTable();
            // Produces a 1-based Lua array in the iteration order of the collection that
            // getPartNames returns.
            int i = 1;
            for (String partName : MLuaClientModelManager.getPartNames(resolveEntityId(args.arg(2)))) {
                out.set(i++, partName);
            }
            return out;
        }));

        return table;
    }

    /**
     * Throws unless the runtime reports Side.CLIENT; it runs at the start of each manager-touching
     * function, so nothing is stored or read on other sides.
     */
    private void ensureClient() {
        if (context.mlua().side() != Side.CLIENT) {
            throw new LuaError("[MLua] ModelService is client-side only.");
        }
    }

    /**
     * Accepts an integer id, a table with an integer Id field, or a table whose __entity holds
     * class_1297 userdata, checked in that order, so Id wins when both exist. For example, 42
     * gives 42 and {Id = 7} gives 7; anything else raises a LuaError.
     */
    private static int resolveEntityId(LuaValue value) {
        if (value.isint()) {
            return value.toint();
        }
        if (value.istable()) {
            LuaValue id = value.get("Id");
            if (id.isint()) return id.toint();
            LuaValue entity = value.get("__entity");
            if (entity.isuserdata(class_1297.class)) {
                return ((class_1297) entity.checkuserdata(class_1297.class)).method_5628();
            }
        }
        throw new LuaError("[MLua] Expected entity table or entity id");
    }

    /**
     * A LuaError passes through unchanged so its message keeps its text; any other exception
     * becomes a LuaError prefixed "[MLua] ", so Java failures surface to the script as Lua errors.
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
