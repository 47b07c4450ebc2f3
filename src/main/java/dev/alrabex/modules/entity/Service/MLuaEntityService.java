/*
 * Exposes entity operations to Lua as a table of functions built by toLua. Each function goes
 * through fn, which turns Java exceptions into Lua errors, and reads its real arguments from index
 * 2 because a colon call passes the table itself first. Lookups branch on context.mlua().side():
 * the client reads the one level held by class_310, while the server searches every level of
 * context.mlua().server(). Entity arguments pass through requireEntity, coordinates through
 * position, and entities go back to Lua through wrap, whose own tables carry __entity so they can
 * be fed back into these functions.
 */
package dev.alrabex.modules.entity.Service;

import dev.alrabex.common.enums.Side;
import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.math.MLuaCFrame;
import dev.alrabex.minecraft.MLuaResourceLocations;
import dev.alrabex.modules.players.Class.MLuaEntityWrapper;

import java.util.UUID;
import java.util.function.Function;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_638;
import net.minecraft.class_7923;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

/** EntityService — server/client helpers for Minecraft entities. */
public final class MLuaEntityService implements MLuaService, LuaBackedService {

    /**
     * Supplies mlua(), whose side() and server() decide which world each lookup searches; server()
     * may be null, and each server path checks for that.
     */
    private final Context context;

    public MLuaEntityService(Context context) {
        this.context = context;
    }

    @Override
    public String name() {
        return "EntityService";
    }

    @Override
    public LuaTable toLua() {
        // __side is "Both" because the functions below choose client or server behaviour at call
        // time, not when the table is built.
        LuaTable table = new LuaTable();
        table.set("__type", "EntityService");
        table.set("__side", "Both");
        table.set("GetById", fn(args -> wrap(resolveEntity(args.checkint(2)))));
        // A malformed UUID string makes UUID.fromString throw IllegalArgumentException, which fn
        // reports as a Lua error; a well-formed UUID that matches nothing yields nil through wrap.
        table.set("FindByUUID", fn(args -> wrap(resolveEntity(UUID.fromString(args.checkjstring(2))))));
        table.set("GetAll", fn(this::allEntities));
        table.set("GetNearby", fn(this::nearbyEntities));
        table.set("Spawn", fn(this::spawn));
        // Remove and Kill both accept an entity table or a numeric id through requireEntity and
        // return no values.
        table.set("Remove", fn(args -> {
            class_1297 entity = requireEntity(args.arg(2));
            entity.method_5650(class_1297.class_5529.field_26999);
            return LuaValue.NONE;
        }));
        table.set("Kill", fn(args -> {
            class_1297 entity = requireEntity(args.arg(2));
            entity.method_5768();
            return LuaValue.NONE;
        }));
        // The position may be a table at argument 3 or numbers at 3, 4 and 5; field_6037 is set
        // after the move, as in the Teleport and SetVelocity built by wrap.
        table.set("Teleport", fn(args -> {
            class_1297 entity = requireEntity(args.arg(2));
            double[] pos = position(args.arg(3), args, 3);
            entity.method_5859(pos[0], pos[1], pos[2]);
            entity.field_6037 = true;
            return LuaValue.NONE;
        }));
        table.set("SetVelocity", fn(args -> {
            class_1297 entity = requireEntity(args.arg(2));
            double[] vel = position(args.arg(3), args, 3);
            entity.method_18800(vel[0], vel[1], vel[2]);
            entity.field_6037 = true;
            return LuaValue.NONE;
        }));
        // Returns true whenever the entity is a class_1309, whatever method_5643 returns, and
        // false for any other entity; the damage source comes from the entity's own level and the
        // amount is narrowed to float.
        table.set("Damage", fn(args -> {
            class_1297 entity = requireEntity(args.arg(2));
            if (entity instanceof class_1309 living) {
                float amount = (float) args.checkdouble(3);
                living.method_5643(living.method_37908().method_48963().method_48830(), amount);
                return LuaValue.TRUE;
            }
            return LuaValue.FALSE;
        }));
        return table;
    }

    /**
     * Fails fast without a server, then reads the type id, position and optional level argument,
     * looks typeId up through class_7923.field_41177, creates the entity in that level, places it
     * with zero yaw and pitch, and adds it with method_8649. Example: Spawn("minecraft:pig", 0,
     * 64, 0) reads the position from arguments 3 to 5, so argument 4 is the number 64, which is
     * not a table, and resolveServerLevel falls back to the first player's level.
     */
    private LuaValue spawn(Varargs args) {
        if (context.mlua().server() == null) {
            throw new LuaError("[MLua] EntityService:Spawn is server-only.");
        }
        String typeId = args.checkjstring(2);
        double[] pos = position(args.arg(3), args, 3);
        class_3218 level = resolveServerLevel(args.arg(4));
        class_1299<?> type = class_7923.field_41177.method_17966(MLuaResourceLocations.parse(typeId)).orElse(null);
        if (type == null) {
            throw new LuaError("[MLua] Unknown entity type: " + typeId);
        }
        class_1297 entity = type.method_5883(level);
        if (entity == null) {
            throw new LuaError("[MLua] Failed to create entity: " + typeId);
        }
        entity.method_5808(pos[0], pos[1], pos[2], 0.0F, 0.0F);
        level.method_8649(entity);
        return wrap(entity);
    }

    /**
     * Builds a 1-based Lua array; on the server, index keeps counting across levels so all levels
     * end up in one sequence, and with no client level or no server the table is empty.
     */
    private LuaValue allEntities(Varargs args) {
        LuaTable out = new LuaTable();
        int index = 1;
        if (context.mlua().side() == Side.CLIENT) {
            class_638 level = class_310.method_1551().field_1687;
            if (level == null) return out;
            for (class_1297 entity : level.method_18112()) {
                out.set(index++, wrap(entity));
            }
            return out;
        }
        if (context.mlua().server() == null) return out;
        for (class_3218 level : context.mlua().server().method_3738()) {
            for (class_1297 entity : level.method_27909()) {
                out.set(index++, wrap(entity));
            }
        }
        return out;
    }

    private LuaValue nearbyEntities(Varargs args) {
        class_1297 centerEntity = null;
        double[] center;
        // Only a table with a raw __entity field counts as a centre entity; other tables and plain
        // numbers are read by position as coordinates.
        if (args.arg(2).istable() && !args.arg(2).checktable().rawget("__entity").isnil()) {
            centerEntity = requireEntity(args.arg(2));
            center = new double[] {centerEntity.method_23317(), centerEntity.method_23318(), centerEntity.method_23321()};
        } else {
            center = position(args.arg(2), args, 2);
        }
        // Radius follows the position: after a table, or after separate x, y, z.
        double radius = args.arg(2).istable() ? args.checkdouble(3) : args.checkdouble(5);
        // With a centre entity the search uses that entity's level; otherwise it uses
        // currentLevel(), which on the server is method_30002 rather than any player's level.
        class_1937 level = centerEntity != null ? centerEntity.method_37908() : currentLevel();
        LuaTable out = new LuaTable();
        if (level == null) return out;
        // The search area is a cube, not a sphere: centre (10, 64, 10) with radius 5 gives the box
        // from (5, 59, 5) to (15, 69, 15), so entities in its corners farther than 5 from the
        // centre still match.
        class_238 box = new class_238(
            center[0] - radius, center[1] - radius, center[2] - radius,
            center[0] + radius, center[1] + radius, center[2] + radius
        );
        int index = 1;
        // Copied into an effectively final local for the lambda, since centerEntity is reassigned;
        // the centre entity is left out, and when there is none the filter passes everything.
        class_1297 excluded = centerEntity;
        for (class_1297 entity : level.method_8333(null, box, e -> e != excluded)) {
            out.set(index++, wrap(entity));
        }
        return out;
    }

    /**
     * The client looks only in the client level; the server tries each level in method_3738 order
     * and returns the first match, or null when nothing matches or there is no server.
     */
    private class_1297 resolveEntity(int id) {
        if (context.mlua().side() == Side.CLIENT) {
            class_1937 level = class_310.method_1551().field_1687;
            return level != null ? level.method_8469(id) : null;
        }
        if (context.mlua().server() == null) return null;
        for (class_3218 level : context.mlua().server().method_3738()) {
            class_1297 entity = level.method_8469(id);
            if (entity != null) return entity;
        }
        return null;
    }

    /**
     * The client scans every entity of the client level comparing UUIDs; the server asks each
     * level through method_14190 and stops at the first non-null result.
     */
    private class_1297 resolveEntity(UUID uuid) {
        if (context.mlua().side() == Side.CLIENT) {
            class_638 level = class_310.method_1551().field_1687;
            if (level == null) return null;
            for (class_1297 entity : level.method_18112()) {
                if (uuid.equals(entity.method_5667())) return entity;
            }
            return null;
        }
        if (context.mlua().server() == null) return null;
        for (class_3218 level : context.mlua().server().method_3738()) {
            class_1297 entity = level.method_14190(uuid);
            if (entity != null) return entity;
        }
        return null;
    }

    /**
     * Tries in order: a raw __entity userdata, then an integer Id field read with get so a
     * metatable may supply it, then the value itself as an integer id. Any miss, including an id
     * that resolves to nothing, ends in the same LuaError.
     */
    private class_1297 requireEntity(LuaValue value) {
        if (value.istable()) {
            LuaValue raw = value.checktable().rawget("__entity");
            if (raw.isuserdata(class_1297.class)) {
                return (class_1297) raw.touserdata(class_1297.class);
            }
            LuaValue id = value.get("Id");
            if (id.isint()) {
                class_1297 entity = resolveEntity(id.toint());
                if (entity != null) return entity;
            }
        }
        if (value.isint()) {
            class_1297 entity = resolveEntity(value.toint());
            if (entity != null) return entity;
        }
        throw new LuaError("[MLua] Expected entity table or entity id.");
    }

    // Uses the given entity's level, else the first online player's level, else the overworld.
    private class_3218 resolveServerLevel(LuaValue value) {
        if (context.mlua().server() == null) {
            throw new LuaError("[MLua] Server is not available.");
        }
        // Only a raw __entity whose level is a class_3218 is used; any other value, including a
        // plain number, falls through to the player and method_30002 fallbacks.
        if (value.istable()) {
            LuaValue raw = value.checktable().rawget("__entity");
            if (raw.isuserdata(class_1297.class)) {
                class_1297 entity = (class_1297) raw.touserdata(class_1297.class);
                if (entity.method_37908() instanceof class_3218 serverLevel) {
                    return serverLevel;
                }
            }
        }
        // An empty method_14571 list yields null, which skips straight to method_30002.
        class_3222 player = context.mlua().server().method_3760().method_14571().isEmpty()
            ? null : context.mlua().server().method_3760().method_14571().get(0);
        if (player != null) return player.method_51469();
        return context.mlua().server().method_30002();
    }

    /**
     * Used by GetNearby when no centre entity is given; returns null on the client before a level
     * exists, or on the server side when there is no server.
     */
    private class_1937 currentLevel() {
        if (context.mlua().side() == Side.CLIENT) {
            return class_310.method_1551().field_1687;
        }
        return context.mlua().server() == null ? null : context.mlua().server().method_30002();
    }

    /**
     * class_1309 instances go to MLuaEntityWrapper.entityTable; other entities get the table built
     * here. Id, UUID and Type are copied once at wrap time, while the Get functions read the
     * entity again on every call. Each closure captures entity, so the table keeps that entity
     * reachable for as long as Lua holds it.
     */
    private static LuaValue wrap(class_1297 entity) {
        if (entity == null) return LuaValue.NIL;
        if (entity instanceof class_1309 living) {
            return MLuaEntityWrapper.entityTable(living);
        }
        LuaTable table = new LuaTable();
        table.rawset("__type", "Entity");
        table.rawset("__side", "Shared");
        // Stored raw so requireEntity, position and resolveServerLevel can get the entity back
        // with rawget.
        table.rawset("__entity", LuaValue.userdataOf(entity));
        table.rawset("Id", entity.method_5628());
        table.rawset("UUID", entity.method_5667().toString());
        table.rawset("Type", class_7923.field_41177.method_10221(entity.method_5864()).toString());
        table.rawset("GetId", fn(args -> LuaValue.valueOf(entity.method_5628())));
        table.rawset("GetType", fn(args -> LuaValue.valueOf(class_7923.field_41177.method_10221(entity.method_5864()).toString())));
        table.rawset("GetName", fn(args -> {
            class_2561 displayName = entity.method_5476();
            // Falls back to method_5477 when method_5476 returns null.
            return LuaValue.valueOf(displayName != null ? displayName.getString() : entity.method_5477().getString());
        }));
        table.rawset("GetUUID", fn(args -> LuaValue.valueOf(entity.method_5667().toString())));
        table.rawset("GetPosition", fn(args -> positionTable(entity.method_23317(), entity.method_23318(), entity.method_23321())));
        table.rawset("GetVelocity", fn(args -> positionTable(entity.method_18798().method_10216(), entity.method_18798().method_10214(), entity.method_18798().method_10215())));
        // Arguments start at 2 because the wrapped table comes first in a colon call, as in
        // e:Teleport(0, 64, 0).
        table.rawset("Teleport", fn(args -> {
            double[] pos = position(args.arg(2), args, 2);
            entity.method_5859(pos[0], pos[1], pos[2]);
            entity.field_6037 = true;
            return LuaValue.NONE;
        }));
        // Must stay after Teleport is set: get returns that same function object, so SetPosition
        // is an alias rather than a copy.
        table.rawset("SetPosition", table.get("Teleport"));
        table.rawset("SetVelocity", fn(args -> {
            double[] vel = position(args.arg(2), args, 2);
            entity.method_18800(vel[0], vel[1], vel[2]);
            entity.field_6037 = true;
            return LuaValue.NONE;
        }));
        table.rawset("Remove", fn(args -> {
            entity.method_5650(class_1297.class_5529.field_26999);
            return LuaValue.NONE;
        }));
        table.rawset("IsAlive", fn(args -> LuaValue.valueOf(entity.method_5805())));
        return table;
    }

    /**
     * Both cases are filled so Lua code may read either; position() reads the upper-case key
     * first, so a table from here can be passed straight back as a position.
     */
    private static LuaTable positionTable(double x, double y, double z) {
        LuaTable table = new LuaTable();
        table.set("X", x);
        table.set("Y", y);
        table.set("Z", z);
        table.set("x", x);
        table.set("y", y);
        table.set("z", z);
        return table;
    }

    // Accepts a CFrame, an entity table, a table with X/Y/Z (or x/y/z), or three numbers starting at `start`.
    private static double[] position(LuaValue value, Varargs args, int start) {
        if (value.istable()) {
            if (MLuaCFrame.isCFrame(value)) {
                MLuaCFrame cf = MLuaCFrame.fromLua(value);
                return new double[] {cf.x(), cf.y(), cf.z()};
            }
            LuaTable table = value.checktable();
            LuaValue rawEntity = table.rawget("__entity");
            if (rawEntity.isuserdata(class_1297.class)) {
                class_1297 entity = (class_1297) rawEntity.touserdata(class_1297.class);
                return new double[] {entity.method_23317(), entity.method_23318(), entity.method_23321()};
            }
            // Upper-case keys win, lower case is the fallback, and NaN marks a missing axis: {x =
            // 1, Y = 2, z = 3} gives (1, 2, 3), while a table lacking any axis falls through to
            // the numeric form.
            double x = table.get("X").optdouble(table.get("x").optdouble(Double.NaN));
            double y = table.get("Y").optdouble(table.get("y").optdouble(Double.NaN));
            double z = table.get("Z").optdouble(table.get("z").optdouble(Double.NaN));
            if (!Double.isNaN(x) && !Double.isNaN(y) && !Double.isNaN(z)) {
                return new double[] {x, y, z};
            }
        }
        // Three numbers need arguments start to start + 2 present: for start 3, narg must be at
        // least 5 (self, entity, x, y, z).
        if (args.narg() >= start + 2) {
            return new double[] {args.checkdouble(start), args.checkdouble(start + 1), args.checkdouble(start + 2)};
        }
        throw new LuaError("[MLua] Expected Vector3/CFrame/entity position or x, y, z.");
    }

    // Wraps a body as a Lua function, turning non-Lua exceptions into LuaErrors.
    private static VarArgFunction fn(Function<Varargs, LuaValue> body) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // LuaError is a RuntimeException, so it is caught and rethrown first to keep its
                // message from being wrapped a second time.
                try {
                    return body.apply(args);
                } catch (LuaError e) {
                    throw e;
                } catch (Exception e) {
                    throw new LuaError("[MLua] " + e.toString());
                }
            }
        };
    }
}
