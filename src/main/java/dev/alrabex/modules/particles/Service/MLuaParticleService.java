/*
 * Exposes client-side particle effects to Lua as a table of functions that `toLua` builds. Each
 * spawn function checks the side, reads its arguments from index 2 onward, turns particle-spec and
 * vector tables into plain values, and hands them to `MLuaClientParticleManager`. Emitter
 * functions return a handle table whose closures keep only the emitter's int id and look the
 * emitter up again on every call, so a removed emitter raises a Lua error instead of being used.
 * Every function body is wrapped by `fn`, which turns non-Lua exceptions into `LuaError`s.
 */
package dev.alrabex.modules.particles.Service;

import dev.alrabex.common.enums.Side;
import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.runtime.client.MLuaClientParticleManager;

import java.util.function.Function;

import net.minecraft.class_1297;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public final class MLuaParticleService implements MLuaService, LuaBackedService {
    /**
     * Used only by `ensureClient` to read which side the runtime is on.
     */
    private final MLuaService.Context context;

    public MLuaParticleService(MLuaService.Context context) {
        this.context = context;
    }

    @Override
    public String name() {
        return "ParticleService";
    }

    @Override
    public LuaTable toLua() {
        LuaTable table = new LuaTable();
        table.set("__type", "ParticleService");
        // Descriptive metadata for scripts; the actual side check happens per call in
        // `ensureClient`.
        table.set("__side", "Client");
        // Argument 1 is skipped, matching a colon call that passes the service table as self.
        // Takes a bare particle id string and raw numbers; count defaults to 1, spread to 0.2,
        // speed to 0.0.
        table.set("SpawnLocal", fn(args -> {
            ensureClient();
            String particleId = args.checkjstring(2);
            double x = args.checkdouble(3);
            double y = args.checkdouble(4);
            double z = args.checkdouble(5);
            int count = args.optint(6, 1);
            double spread = args.optdouble(7, 0.2);
            double speed = args.optdouble(8, 0.0);
            MLuaClientParticleManager.spawnOnce(particleId, x, y, z, count, spread, speed);
            return LuaValue.NONE;
        }));
        table.set("Spawn", fn(args -> {
            ensureClient();
            // Accepts either a particle id string or a spec table; any other value raises an error
            // inside `specFromLua`.
            MLuaClientParticleManager.ParticleSpec spec = specFromLua(args.arg(2));
            LuaTable pos = args.checktable(3);
            int count = args.optint(4, 1);
            double spread = args.optdouble(5, 0.2);
            double speed = args.optdouble(6, 0.0);
            // Each coordinate is read through `component`, so {x=1} and {X=1} both work and a
            // missing axis becomes 0.0.
            MLuaClientParticleManager.spawnOnce(spec, component(pos, "X"), component(pos, "Y"), component(pos, "Z"), count, spread, speed);
            return LuaValue.NONE;
        }));
        table.set("SpawnBurst", fn(args -> {
            ensureClient();
            MLuaClientParticleManager.ParticleSpec spec = specFromLua(args.arg(2));
            LuaTable pos = args.checktable(3);
            // The properties table is optional; nil becomes an empty table, so every lookup below
            // falls to its default.
            LuaTable props = args.arg(4).opttable(new LuaTable());
            // Capitalized keys win over camelCase ones. With neither present the count is 12.
            int count = firstNonNil(props.get("Count"), props.get("count")).optint(12);
            // A per-axis spread overrides the uniform Spread, which overrides 0.2. For example
            // {Spread=0.5, SpreadY=1} gives 0.5, 1, 0.5 for X, Y, Z.
            double spreadX = firstNonNil(props.get("SpreadX"), props.get("spreadX")).optdouble(firstNonNil(props.get("Spread"), props.get("spread")).optdouble(0.2));
            double spreadY = firstNonNil(props.get("SpreadY"), props.get("spreadY")).optdouble(firstNonNil(props.get("Spread"), props.get("spread")).optdouble(0.2));
            double spreadZ = firstNonNil(props.get("SpreadZ"), props.get("spreadZ")).optdouble(firstNonNil(props.get("Spread"), props.get("spread")).optdouble(0.2));
            LuaValue velocity = firstNonNil(props.get("Velocity"), props.get("velocity"));
            // Any non-table velocity, including nil or a number, yields a zero vector rather than
            // an error.
            double velocityX = velocity.istable() ? component(velocity.checktable(), "X") : 0.0;
            double velocityY = velocity.istable() ? component(velocity.checktable(), "Y") : 0.0;
            double velocityZ = velocity.istable() ? component(velocity.checktable(), "Z") : 0.0;
            MLuaClientParticleManager.spawnBurst(
                    spec,
                    component(pos, "X"), component(pos, "Y"), component(pos, "Z"),
                    count,
                    spreadX, spreadY, spreadZ,
                    velocityX, velocityY, velocityZ
            );
            return LuaValue.NONE;
        }));
        table.set("SpawnRing", fn(args -> {
            ensureClient();
            MLuaClientParticleManager.ParticleSpec spec = specFromLua(args.arg(2));
            LuaTable pos = args.checktable(3);
            // Defaults are 16 particles, radius 1.0 and speed 0.05.
            int count = args.optint(4, 16);
            double radius = args.optdouble(5, 1.0);
            double speed = args.optdouble(6, 0.05);
            MLuaClientParticleManager.spawnRing(spec, component(pos, "X"), component(pos, "Y"), component(pos, "Z"), count, radius, speed);
            return LuaValue.NONE;
        }));
        table.set("SpawnCone", fn(args -> {
            ensureClient();
            MLuaClientParticleManager.ParticleSpec spec = specFromLua(args.arg(2));
            LuaTable pos = args.checktable(3);
            // Unlike the position, the direction must be a table. Its missing axes become 0.0
            // through `component`.
            LuaTable direction = args.checktable(4);
            int count = args.optint(5, 10);
            double angle = args.optdouble(6, 15.0);
            double speed = args.optdouble(7, 0.1);
            MLuaClientParticleManager.spawnCone(
                    spec,
                    component(pos, "X"), component(pos, "Y"), component(pos, "Z"),
                    component(direction, "X"), component(direction, "Y"), component(direction, "Z"),
                    count, angle, speed
            );
            return LuaValue.NONE;
        }));
        table.set("CreateEmitter", fn(args -> {
            ensureClient();
            // Takes a particle id string plus three required coordinates; the three optional
            // trailing numbers default to 8.0, 0.2 and 0.0.
            int id = MLuaClientParticleManager.createEmitter(
                    args.checkjstring(2),
                    args.checkdouble(3), args.checkdouble(4), args.checkdouble(5),
                    args.optdouble(6, 8.0), args.optdouble(7, 0.2), args.optdouble(8, 0.0)
            );
            // Scripts get a handle table, not the emitter object, so later calls go through the id
            // lookup.
            return emitterTable(id);
        }));
        table.set("CreateTypedEmitter", fn(args -> {
            ensureClient();
            // Same as `CreateEmitter`, but with a full spec and a position table, so the optional
            // numbers shift to indexes 4 to 6.
            MLuaClientParticleManager.ParticleSpec spec = specFromLua(args.arg(2));
            LuaTable pos = args.checktable(3);
            int id = MLuaClientParticleManager.createEmitter(
                    spec,
                    component(pos, "X"), component(pos, "Y"), component(pos, "Z"),
                    args.optdouble(4, 8.0), args.optdouble(5, 0.2), args.optdouble(6, 0.0)
            );
            return emitterTable(id);
        }));
        table.set("Clear", fn(args -> {
            ensureClient();
            MLuaClientParticleManager.clearAll();
            return LuaValue.NONE;
        }));
        return table;
    }

    /**
     * Builds the script-facing handle for one emitter. The `Id` field is a fixed copy of the id.
     * Every accessor except `GetId`, `GetIsDestroyed` and `Destroy` goes through `requireEmitter`,
     * so it fails once the manager no longer has the emitter.
     */
    private LuaTable emitterTable(int id) {
        LuaTable table = new LuaTable();
        table.set("Id", LuaValue.valueOf(id));
        table.set("GetId", fn(args -> LuaValue.valueOf(id)));
        // Reports destruction without throwing, so scripts can test a handle before calling
        // accessors that would fail.
        table.set("GetIsDestroyed", fn(args -> LuaValue.valueOf(MLuaClientParticleManager.get(id) == null)));
        table.set("Destroy", fn(args -> {
            // Does not go through `requireEmitter`, so this code raises no error when the emitter
            // is already gone.
            MLuaClientParticleManager.remove(id);
            return LuaValue.NONE;
        }));
        table.set("GetPosition", fn(args -> {
            MLuaClientParticleManager.Emitter emitter = requireEmitter(id);
            return vector3(emitter.x(), emitter.y(), emitter.z());
        }));
        table.set("SetPosition", fn(args -> {
            MLuaClientParticleManager.Emitter emitter = requireEmitter(id);
            // Takes three positional numbers, whereas `SetOffset` and `SetVelocity` take vector
            // tables.
            emitter.setPosition(args.checkdouble(2), args.checkdouble(3), args.checkdouble(4));
            return LuaValue.NONE;
        }));
        table.set("GetRate", fn(args -> LuaValue.valueOf(requireEmitter(id).rate())));
        table.set("SetRate", fn(args -> {
            requireEmitter(id).setRate(args.checkdouble(2));
            return LuaValue.NONE;
        }));
        table.set("GetSpread", fn(args -> LuaValue.valueOf(requireEmitter(id).spread())));
        table.set("SetSpread", fn(args -> {
            requireEmitter(id).setSpread(args.checkdouble(2));
            return LuaValue.NONE;
        }));
        table.set("SetSpreadVector", fn(args -> {
            LuaTable spread = args.checktable(2);
            // Vector form of spread. `SetSpread` above passes one number to the emitter's
            // single-argument overload.
            requireEmitter(id).setSpread(component(spread, "X"), component(spread, "Y"), component(spread, "Z"));
            return LuaValue.NONE;
        }));
        table.set("GetSpeed", fn(args -> LuaValue.valueOf(requireEmitter(id).speed())));
        table.set("SetSpeed", fn(args -> {
            requireEmitter(id).setSpeed(args.checkdouble(2));
            return LuaValue.NONE;
        }));
        table.set("GetVelocity", fn(args -> {
            MLuaClientParticleManager.Emitter emitter = requireEmitter(id);
            return vector3(emitter.velocityX(), emitter.velocityY(), emitter.velocityZ());
        }));
        table.set("SetVelocity", fn(args -> {
            LuaTable velocity = args.checktable(2);
            requireEmitter(id).setVelocity(component(velocity, "X"), component(velocity, "Y"), component(velocity, "Z"));
            return LuaValue.NONE;
        }));
        table.set("GetFollowEntity", fn(args -> {
            Integer followEntityId = requireEmitter(id).followEntityId();
            // Returns nil when the emitter is not attached to an entity.
            return followEntityId != null ? LuaValue.valueOf(followEntityId) : LuaValue.NIL;
        }));
        table.set("SetFollowEntity", fn(args -> {
            // Passing nil clears the follow target, the same as `ClearFollowEntity`. An id, an
            // entity table or a wrapped entity sets it.
            requireEmitter(id).setFollowEntity(resolveOptionalEntityId(args.arg(2)));
            return LuaValue.NONE;
        }));
        table.set("ClearFollowEntity", fn(args -> {
            requireEmitter(id).setFollowEntity(null);
            return LuaValue.NONE;
        }));
        table.set("GetOffset", fn(args -> {
            MLuaClientParticleManager.Emitter emitter = requireEmitter(id);
            return vector3(emitter.offsetX(), emitter.offsetY(), emitter.offsetZ());
        }));
        table.set("SetOffset", fn(args -> {
            LuaTable offset = args.checktable(2);
            requireEmitter(id).setOffset(component(offset, "X"), component(offset, "Y"), component(offset, "Z"));
            return LuaValue.NONE;
        }));
        table.set("GetEnabled", fn(args -> LuaValue.valueOf(requireEmitter(id).enabled())));
        table.set("SetEnabled", fn(args -> {
            requireEmitter(id).setEnabled(args.checkboolean(2));
            return LuaValue.NONE;
        }));
        table.set("SetParticle", fn(args -> {
            // Replaces only the particle id. `SetSpec` below accepts the same inputs as the spawn
            // functions.
            requireEmitter(id).setParticleId(args.checkjstring(2));
            return LuaValue.NONE;
        }));
        table.set("SetSpec", fn(args -> {
            requireEmitter(id).setSpec(specFromLua(args.arg(2)));
            return LuaValue.NONE;
        }));
        return table;
    }

    /**
     * Writes both upper- and lowercase keys, so returned vectors can be read in either style and
     * passed straight back to setters that read through `component`.
     */
    private static LuaTable vector3(double x, double y, double z) {
        LuaTable out = new LuaTable();
        out.set("X", LuaValue.valueOf(x));
        out.set("Y", LuaValue.valueOf(y));
        out.set("Z", LuaValue.valueOf(z));
        out.set("x", LuaValue.valueOf(x));
        out.set("y", LuaValue.valueOf(y));
        out.set("z", LuaValue.valueOf(z));
        return out;
    }

    /**
     * Centralizes the stale-handle check so that every accessor fails with the same message.
     */
    private MLuaClientParticleManager.Emitter requireEmitter(int id) {
        MLuaClientParticleManager.Emitter emitter = MLuaClientParticleManager.get(id);
        if (emitter == null) {
            throw new LuaError("[MLua] Particle emitter no longer exists");
        }
        return emitter;
    }

    private void ensureClient() {
        // Every top-level service function calls this first, so running on the server fails before
        // any argument is parsed.
        if (context.mlua().side() != Side.CLIENT) {
            throw new LuaError("[MLua] ParticleService is client-side only.");
        }
    }

    /**
     * A plain string becomes a "simple" spec with no colour and size 1.0. A table is read field by
     * field with defaults. For example {id="minecraft:dust", Red=1} gives kind "simple", red 1.0,
     * green and blue null, and size 1.0.
     */
    private static MLuaClientParticleManager.ParticleSpec specFromLua(LuaValue value) {
        if (value.isstring()) {
            return new MLuaClientParticleManager.ParticleSpec(value.tojstring(), "simple", null, null, null, 1.0f);
        }
        if (!value.istable()) {
            throw new LuaError("[MLua] Expected particle id string or particle spec table");
        }
        LuaTable table = value.checktable();
        // Lowercased so that "Dust" and "dust" select the same kind.
        String kind = firstNonNil(table.get("Kind"), table.get("kind")).optjstring("simple").toLowerCase();
        String id = firstNonNil(table.get("Id"), table.get("id")).optjstring("minecraft:poof");
        // An absent colour channel stays null rather than 0, which keeps "not given" distinct from
        // black.
        Float red = numberOrNull(firstNonNil(table.get("Red"), table.get("red")));
        Float green = numberOrNull(firstNonNil(table.get("Green"), table.get("green")));
        Float blue = numberOrNull(firstNonNil(table.get("Blue"), table.get("blue")));
        float size = (float) firstNonNil(table.get("Size"), table.get("size")).optdouble(1.0);
        return new MLuaClientParticleManager.ParticleSpec(id, kind, red, green, blue, size);
    }

    private static float numberOrZero(Float value) {
        return value != null ? value.floatValue() : 0f;
    }

    private static Float numberOrNull(LuaValue value) {
        return value.isnil() ? null : (float) value.todouble();
    }

    /**
     * Only nil falls through, so a value of false under the first key still wins over the second.
     */
    private static LuaValue firstNonNil(LuaValue a, LuaValue b) {
        return !a.isnil() ? a : b;
    }

    private static Integer resolveOptionalEntityId(LuaValue value) {
        // Nil maps to null so that callers can clear a setting; any other value must resolve or
        // raise an error.
        return value.isnil() ? null : resolveEntityId(value);
    }

    private static int resolveEntityId(LuaValue value) {
        // Checked in order: a plain integer id, then a table's `Id` field, then a `class_1297`
        // userdata under `__entity`, whose `method_5628` result is used.
        if (value.isint()) {
            return value.toint();
        }
        if (value.istable()) {
            LuaValue id = value.get("Id");
            if (id.isint()) {
                return id.toint();
            }
            LuaValue entity = value.get("__entity");
            if (entity.isuserdata(class_1297.class)) {
                return ((class_1297) entity.checkuserdata(class_1297.class)).method_5628();
            }
        }
        // Reached for strings, tables with neither usable field, and any other type.
        throw new LuaError("[MLua] Expected entity table or entity id");
    }

    /**
     * Tries the key as given, then its lowercase form, and returns 0.0 when both are nil. For
     * example {x=2} read for "X", "Y" and "Z" gives 2, 0, 0.
     */
    private static double component(LuaTable table, String key) {
        LuaValue value = table.get(key);
        if (value.isnil()) value = table.get(key.toLowerCase());
        return value.optdouble(0.0);
    }

    /**
     * Returning one `LuaValue` works because `LuaValue` is itself a `Varargs`. Bodies that return
     * `LuaValue.NONE` give Lua zero results.
     */
    private static VarArgFunction fn(Function<Varargs, LuaValue> body) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                try {
                    return body.apply(args);
                } catch (LuaError e) {
                    // Lua errors are rethrown unchanged so that their messages keep the "[MLua]"
                    // prefix added above. Other exceptions get the prefix plus their message here.
                    throw e;
                } catch (Exception e) {
                    throw new LuaError("[MLua] " + e.getMessage());
                }
            }
        };
    }
}
