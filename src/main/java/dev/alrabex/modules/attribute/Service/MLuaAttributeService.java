/*
 * Exposes entity attribute reading and editing to Lua as the Attribute service. Each function is
 * wrapped by fn so that Java exceptions surface as LuaErrors. All of them except
 * GetRegisteredAttributes first call requireServer, which reads the side from the service context.
 * The per-entity functions resolve the entity with extractEntity and the attribute id with
 * resolveAttribute, then work on the entity's attribute instance; they return nil, false or an
 * empty table when either lookup yields null. Modifiers are identified by a UUID derived from
 * their name, which links AddModifier and RemoveModifier.
 */
package dev.alrabex.modules.attribute.Service;

import dev.alrabex.common.enums.Side;
import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.minecraft.MLuaResourceLocations;

import java.util.UUID;
import java.util.function.Function;

import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

/** Standalone implementation of {@code Attribute} service. */
public final class MLuaAttributeService implements MLuaService, LuaBackedService {

    private final Context context;

    public MLuaAttributeService(Context ctx) {
        this.context = ctx;
    }

    @Override
    public String name() {
        return "Attribute";
    }

    @Override
    public LuaTable toLua() {
        LuaTable table = new LuaTable();
        table.set("__type", "Attribute");
        // __side only labels the table; the side is enforced on each call by requireServer.
        table.set("__side", "Server");

        // GetAttribute(entity, attributeId) → {Base, Value, DefaultValue} or nil
        table.set("GetAttribute", fn(args -> {
            requireServer();
            class_1309 entity = extractEntity(args.arg(2));
            // checkjstring raises for a non-string id, while an unknown or unparsable id makes the
            // function return nil.
            class_1320 attr = resolveAttribute(args.checkjstring(3));
            if (attr == null) return LuaValue.NIL;
            class_1324 instance = entity.method_5996(attr);
            if (instance == null) return LuaValue.NIL;
            LuaTable result = new LuaTable();
            result.set("Base", LuaValue.valueOf(instance.method_6201()));
            result.set("Value", LuaValue.valueOf(instance.method_6194()));
            result.set("DefaultValue", LuaValue.valueOf(instance.method_6198().method_6169()));
            return result;
        }));

        // SetBaseValue(entity, attributeId, value) → boolean
        table.set("SetBaseValue", fn(args -> {
            requireServer();
            class_1309 entity = extractEntity(args.arg(2));
            class_1320 attr = resolveAttribute(args.checkjstring(3));
            if (attr == null) return LuaValue.FALSE;
            class_1324 instance = entity.method_5996(attr);
            if (instance == null) return LuaValue.FALSE;
            // checkdouble runs after both lookups, so a missing attribute returns false even when
            // the value argument is not a number.
            instance.method_6192(args.checkdouble(4));
            return LuaValue.TRUE;
        }));

        // GetModifiers(entity, attributeId) → table array of {Id, Name, Amount, Operation}
        table.set("GetModifiers", fn(args -> {
            requireServer();
            class_1309 entity = extractEntity(args.arg(2));
            class_1320 attr = resolveAttribute(args.checkjstring(3));
            // A missing attribute or instance gives an empty table rather than nil, so callers can
            // iterate the result without a nil check.
            if (attr == null) return new LuaTable();
            class_1324 instance = entity.method_5996(attr);
            if (instance == null) return new LuaTable();
            LuaTable list = new LuaTable();
            int i = 1;
            // The index starts at 1 and advances once per modifier, which yields a Lua sequence;
            // Id is the modifier's UUID rendered as a string.
            for (class_1322 mod : instance.method_6195()) {
                LuaTable entry = new LuaTable();
                entry.set("Id", mod.method_6189().toString());
                entry.set("Name", mod.method_6185());
                entry.set("Amount", LuaValue.valueOf(mod.method_6186()));
                entry.set("Operation", LuaValue.valueOf(mod.method_6182().method_6191()));
                list.set(i++, entry);
            }
            return list;
        }));

        // AddModifier(entity, attributeId, name, amount, operation?) → boolean
        table.set("AddModifier", fn(args -> {
            requireServer();
            class_1309 entity = extractEntity(args.arg(2));
            class_1320 attr = resolveAttribute(args.checkjstring(3));
            if (attr == null) return LuaValue.FALSE;
            class_1324 instance = entity.method_5996(attr);
            if (instance == null) return LuaValue.FALSE;
            String name = args.checkjstring(4);
            double amount = args.checkdouble(5);
            // operation defaults to 0 when omitted or nil, and the int is passed unchanged to
            // class_1322.class_1323.method_6190.
            int operation = args.optint(6, 0);
            // nameUUIDFromBytes always gives the same UUID for the same bytes. RemoveModifier
            // derives its UUID the same way, so removing by name targets this modifier, and two
            // adds with one name share a UUID.
            UUID uuid = UUID.nameUUIDFromBytes(name.getBytes());
            class_1322 modifier = new class_1322(uuid, name, amount, class_1322.class_1323.method_6190(operation));
            instance.method_26835(modifier);
            return LuaValue.TRUE;
        }));

        // RemoveModifier(entity, attributeId, name) → boolean
        table.set("RemoveModifier", fn(args -> {
            requireServer();
            class_1309 entity = extractEntity(args.arg(2));
            class_1320 attr = resolveAttribute(args.checkjstring(3));
            if (attr == null) return LuaValue.FALSE;
            class_1324 instance = entity.method_5996(attr);
            if (instance == null) return LuaValue.FALSE;
            String name = args.checkjstring(4);
            UUID uuid = UUID.nameUUIDFromBytes(name.getBytes());
            // Returns true whenever the instance exists, whether or not a modifier with that UUID
            // was present.
            instance.method_6200(uuid);
            return LuaValue.TRUE;
        }));

        // GetRegisteredAttributes() → string[]
        table.set("GetRegisteredAttributes", fn(args -> {
            LuaTable result = new LuaTable();
            int i = 1;
            // i advances only when a key is written, so entries with a null key leave no gaps.
            // There is no requireServer call, so this function works on any side.
            for (class_1320 attr : class_7923.field_41190) {
                class_2960 key = class_7923.field_41190.method_10221(attr);
                if (key != null) {
                    result.set(i++, LuaValue.valueOf(key.toString()));
                }
            }
            return result;
        }));

        return table;
    }

    /**
     * Accepts only a table whose __entity is class_1309 userdata; checktable raises for a
     * non-table, and plain entity ids are rejected, unlike in the Animation service.
     */
    private static class_1309 extractEntity(LuaValue val) {
        LuaTable t = val.checktable();
        LuaValue entityObj = t.get("__entity");
        if (entityObj.isuserdata(class_1309.class)) {
            return (class_1309) entityObj.checkuserdata(class_1309.class);
        }
        throw new LuaError("[MLua] Expected an Entity table");
    }

    private static class_1320 resolveAttribute(String id) {
        // An id without a colon gets the "minecraft:" prefix, so "generic.armor" becomes
        // "minecraft:generic.armor". A parse failure returns null, which the callers turn into
        // nil, false or an empty table.
        class_2960 key = MLuaResourceLocations.tryParseOrNull(id.contains(":") ? id : "minecraft:" + id);
        return key == null ? null : (class_1320) class_7923.field_41190.method_10223(key);
    }

    /**
     * Raises a LuaError on any side other than SERVER.
     */
    private void requireServer() {
        if (context.mlua().side() != Side.SERVER)
            throw new LuaError("[MLua] Attribute service methods are server-side only");
    }

    /**
     * Same wrapping as in the Animation service: LuaErrors are rethrown as they are, and other
     * exceptions become "[MLua] " plus their message.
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



    public static void DestroyAll() {
    }
}
