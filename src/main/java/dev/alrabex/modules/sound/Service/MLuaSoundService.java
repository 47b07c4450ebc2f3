/*
 * Exposes client-side sound playback to Lua scripts as a table of functions, each wrapped by fn so
 * Java exceptions reach Lua as LuaError. Play reads an options table, normalises its keys and
 * passes the values to MLuaClientSoundManager, which returns an integer id. soundTable wraps that
 * id in a handle whose functions look the sound up again in the manager on each call. Handles keep
 * no sound object of their own, so all sound state lives in the manager.
 */
package dev.alrabex.modules.sound.Service;

import dev.alrabex.common.enums.Side;
import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.runtime.client.MLuaClientSoundManager;

import java.util.function.Function;

import net.minecraft.class_1297;
import net.minecraft.class_3419;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public final class MLuaSoundService implements MLuaService, LuaBackedService {

    private final Context context;

    public MLuaSoundService(Context context) {
        this.context = context;
    }

    @Override
    public String name() {
        return "SoundService";
    }

    @Override
    public LuaTable toLua() {
        LuaTable t = new LuaTable();
        t.set("__type", "SoundService");
        t.set("__side", "Client");
        // Lua callers use colon syntax, so argument 1 is the service table itself and the sound id
        // starts at argument 2. Volume and pitch default to 1.0 when omitted or nil.
        t.set("PlayLocal", fn(args -> {
            ensureClient();
            return LuaValue.valueOf(MLuaClientSoundManager.playLocal(
                    args.checkjstring(2),
                    (float) args.optdouble(3, 1.0),
                    (float) args.optdouble(4, 1.0)
            ));
        }));
        t.set("PlayAtPlayer", fn(args -> {
            ensureClient();
            return LuaValue.valueOf(MLuaClientSoundManager.playAtPlayer(
                    args.checkjstring(2),
                    (float) args.optdouble(3, 1.0),
                    (float) args.optdouble(4, 1.0)
            ));
        }));
        t.set("Play", fn(args -> {
            ensureClient();
            String soundId = args.checkjstring(2);
            // A missing or nil third argument becomes an empty table, so every option below falls
            // back to its default.
            LuaTable opts = args.arg(3).opttable(new LuaTable());

            // Each option accepts a capitalised or a lowercase key, and the capitalised one wins
            // when both are set.
            float volume = (float) firstNonNil(opts.get("Volume"), opts.get("volume")).optdouble(1.0);
            float pitch = (float) firstNonNil(opts.get("Pitch"), opts.get("pitch")).optdouble(1.0);
            // Keys are checked in the order Looped, looped, Loop, loop. firstNonNil only skips
            // nil, so Looped=false with loop=true yields false.
            boolean looped = firstNonNil(firstNonNil(opts.get("Looped"), opts.get("looped")),
                    firstNonNil(opts.get("Loop"), opts.get("loop"))).optboolean(false);
            Integer followEntityId = resolveOptionalEntityId(firstNonNil(opts.get("FollowEntity"), opts.get("followEntity")));
            // Category defaults to "players". parseSoundSource upper-cases the name, so "players"
            // is looked up as the constant PLAYERS.
            class_3419 category = parseSoundSource(
                    firstNonNil(opts.get("Category"), opts.get("category")).optjstring("players")
            );

            // The manager receives null coordinates when no Position table is given. A Position
            // table that lacks some keys gives 0.0 for those axes.
            Double x = null;
            Double y = null;
            Double z = null;
            double followOffsetX = 0.0;
            double followOffsetY = 0.0;
            double followOffsetZ = 0.0;

            LuaValue positionValue = firstNonNil(opts.get("Position"), opts.get("position"));
            if (positionValue.istable()) {
                LuaTable pos = positionValue.checktable();
                x = component(pos, "X");
                y = component(pos, "Y");
                z = component(pos, "Z");
            }

            LuaValue followOffsetValue = firstNonNil(opts.get("FollowOffset"), opts.get("followOffset"));
            if (followOffsetValue.istable()) {
                LuaTable offset = followOffsetValue.checktable();
                followOffsetX = component(offset, "X");
                followOffsetY = component(offset, "Y");
                followOffsetZ = component(offset, "Z");
            }

            int id = MLuaClientSoundManager.play(
                    soundId,
                    volume,
                    pitch,
                    looped,
                    x,
                    y,
                    z,
                    followEntityId,
                    category,
                    followOffsetX,
                    followOffsetY,
                    followOffsetZ
            );
            // A negative id from the manager yields nil instead of a handle, so scripts must check
            // the result before calling handle methods.
            return id >= 0 ? soundTable(id) : LuaValue.NIL;
        }));
        t.set("Clear", fn(args -> {
            ensureClient();
            MLuaClientSoundManager.clearAll();
            return LuaValue.NONE;
        }));
        return t;
    }

    /**
     * Each function closes over id, so a handle stays tied to one sound even after the manager
     * drops it.
     */
    private LuaTable soundTable(int id) {
        LuaTable t = new LuaTable();
        t.set("Id", LuaValue.valueOf(id));
        // Stop, GetIsPlaying and GetIsDestroyed do not go through requireSound, so they never
        // raise the missing-handle error.
        t.set("Stop", fn(args -> {
            MLuaClientSoundManager.stop(id);
            return LuaValue.NONE;
        }));
        // Destroy and Stop are the same function object. SetFollowEntity below is aliased to
        // FollowEntity in the same way.
        t.set("Destroy", t.get("Stop"));
        t.set("GetIsPlaying", fn(args -> LuaValue.valueOf(MLuaClientSoundManager.isActive(id))));
        t.set("GetIsDestroyed", fn(args -> LuaValue.valueOf(MLuaClientSoundManager.get(id) == null)));
        // The getters and setters from here on call requireSound each time, so they raise once the
        // manager no longer returns this id.
        t.set("GetLooped", fn(args -> LuaValue.valueOf(requireSound(id).loopingValue())));
        t.set("SetLooped", fn(args -> {
            requireSound(id).setLoopingValue(args.checkboolean(2));
            return LuaValue.NONE;
        }));
        t.set("GetVolume", fn(args -> LuaValue.valueOf(requireSound(id).volumeValue())));
        t.set("SetVolume", fn(args -> {
            requireSound(id).setVolumeValue((float) args.checkdouble(2));
            return LuaValue.NONE;
        }));
        t.set("GetPitch", fn(args -> LuaValue.valueOf(requireSound(id).pitchValue())));
        t.set("SetPitch", fn(args -> {
            requireSound(id).setPitchValue((float) args.checkdouble(2));
            return LuaValue.NONE;
        }));
        t.set("GetPosition", fn(args -> {
            MLuaClientSoundManager.ManagedSoundInstance sound = requireSound(id);
            return v3(sound.xPos(), sound.yPos(), sound.zPos());
        }));
        t.set("SetPosition", fn(args -> {
            requireSound(id).setPosition(args.checkdouble(2), args.checkdouble(3), args.checkdouble(4));
            return LuaValue.NONE;
        }));
        t.set("GetFollowEntity", fn(args -> {
            Integer followEntityId = requireSound(id).followEntityId();
            return followEntityId != null ? LuaValue.valueOf(followEntityId) : LuaValue.NIL;
        }));
        t.set("FollowEntity", fn(args -> {
            requireSound(id).followEntity(resolveEntityId(args.arg(2)));
            return LuaValue.NONE;
        }));
        t.set("SetFollowEntity", t.get("FollowEntity"));
        t.set("ClearFollowEntity", fn(args -> {
            requireSound(id).followEntity(null);
            return LuaValue.NONE;
        }));
        t.set("GetFollowOffset", fn(args -> {
            MLuaClientSoundManager.ManagedSoundInstance sound = requireSound(id);
            return v3(sound.followOffsetX(), sound.followOffsetY(), sound.followOffsetZ());
        }));
        // Missing X, Y or Z keys become 0.0, so {X=1} sets the offset to (1, 0, 0).
        t.set("SetFollowOffset", fn(args -> {
            LuaTable off = args.checktable(2);
            requireSound(id).setFollowOffset(component(off, "X"), component(off, "Y"), component(off, "Z"));
            return LuaValue.NONE;
        }));
        return t;
    }

    private MLuaClientSoundManager.ManagedSoundInstance requireSound(int id) {
        MLuaClientSoundManager.ManagedSoundInstance sound = MLuaClientSoundManager.get(id);
        if (sound == null) throw new LuaError("[MLua] Sound handle no longer exists");
        return sound;
    }

    /**
     * Only service-level functions call this check. A handle can only come from Play, which has
     * already passed it.
     */
    private void ensureClient() {
        if (context.mlua().side() != Side.CLIENT) {
            throw new LuaError("[MLua] SoundService is client-side only.");
        }
    }

    /**
     * Only a is tested, so a false in a still wins over b.
     */
    private static LuaValue firstNonNil(LuaValue a, LuaValue b) {
        return a.isnil() ? b : a;
    }

    /**
     * Tries the key as given, then in lowercase, so "X" also matches "x". If both are nil, the
     * result is 0.0.
     */
    private static double component(LuaTable table, String key) {
        LuaValue value = table.get(key);
        if (value.isnil()) value = table.get(key.toLowerCase());
        return value.optdouble(0.0);
    }

    private static Integer resolveOptionalEntityId(LuaValue value) {
        return value.isnil() ? null : resolveEntityId(value);
    }

    /**
     * Tries, in order, a plain integer, then a table's integer Id, then method_5628 on a
     * class_1297 stored under __entity. For example, 42 and {Id=42} both give 42, and anything
     * else raises.
     */
    private static int resolveEntityId(LuaValue value) {
        if (value.isint()) return value.toint();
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
     * Null, blank or unknown names fall back to field_15248, so a typo in Category never raises
     * here. Names are trimmed and upper-cased before valueOf, so " music " is looked up as
     * "MUSIC".
     */
    private static class_3419 parseSoundSource(String value) {
        if (value == null || value.isBlank()) return class_3419.field_15248;
        try {
            return class_3419.valueOf(value.trim().toUpperCase());
        } catch (IllegalArgumentException ignored) {
            return class_3419.field_15248;
        }
    }

    private static LuaTable v3(double x, double y, double z) {
        LuaTable t = new LuaTable();
        t.set("X", x);
        t.set("Y", y);
        t.set("Z", z);
        return t;
    }

    /**
     * LuaError passes through unchanged. Any other Exception is rewrapped as a LuaError whose
     * message is prefixed with "[MLua] ".
     */
    private static VarArgFunction fn(Function<Varargs, LuaValue> f) {
        return new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                try { return f.apply(args); }
                catch (LuaError e) { throw e; }
                catch (Exception e) { throw new LuaError("[MLua] " + e.getMessage()); }
            }
        };
    }
}
