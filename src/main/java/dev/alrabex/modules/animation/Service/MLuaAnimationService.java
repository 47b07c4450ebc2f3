/*
 * Exposes the Animation service to Lua as a table of functions, built by toLua, each wrapped by fn
 * so that a Java exception reaches the script as a LuaError. Create and RegisterAnimation turn
 * keyframe tables into MLuaAnimation objects. RegisterAnimation, GetAnimation and
 * GetRegisteredAnimations read and write one static registry keyed by string id. GetPose, SetPose
 * and ClearPose resolve their entity argument through resolveEntityId and pass the id to
 * MLuaBonePose. Arguments are read from index 2 upward, so index 1 is left for the service table
 * when a script uses method-call form.
 */
package dev.alrabex.modules.animation.Service;

import dev.alrabex.common.enums.AnimationPriority;
import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.math.MLuaCFrame;
import dev.alrabex.minecraft.animation.MLuaAnimation;
import dev.alrabex.minecraft.animation.MLuaBonePose;
import dev.alrabex.minecraft.binding.MLuaAnimationBindings;
import dev.alrabex.modules.enums.MLuaEnumValue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.class_1297;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

/** Standalone implementation of {@code Animation} service. */
public final class MLuaAnimationService implements MLuaService, LuaBackedService {

    private final MLuaService.Context context;
    /**
     * This map is shared by every service instance (each GetService builds a new one) and is
     * concurrent so registry reads and writes can overlap.
     * Registering an id that already exists replaces the old animation.
     */
    private static final Map<String, MLuaAnimation> registeredAnimations = new ConcurrentHashMap<>();

    public MLuaAnimationService(MLuaService.Context context) {
        this.context = context;
    }

    @Override
    public String name() {
        return "Animation";
    }

    @Override
    public LuaTable toLua() {
        // A new table is built on each call, but its registry functions all work on the same
        // static map.
        LuaTable table = new LuaTable();
        table.set("__type", "Animation");

        // Create(keyframes) → wrapped Animation
        table.set("Create", fn(args -> {
            // checktable raises a LuaError when the keyframes argument is not a table.
            LuaTable keyframes = args.arg(2).checktable();
            MLuaAnimation anim = MLuaAnimation.fromLuaTable(keyframes);
            return MLuaAnimationBindings.wrapAnimation(anim);
        }));

        // RegisterAnimation(id, wrappedAnimation)
        table.set("RegisterAnimation", fn(args -> {
            String id = args.arg(2).checkjstring();
            LuaTable animTable = args.arg(3).checktable();
            LuaValue animObj = animTable.get("__class");
            // A table counts as a wrapped Animation only when its __class field stringifies to
            // "Animation"; any other table, including one with no __class, is parsed as raw
            // keyframes.
            if (!animObj.isnil() && "Animation".equals(animObj.tojstring())) {
                // It's a wrapped Animation — extract keyframes via GetKeyframes()
                LuaValue lengthVal = animTable.get("Length");
                // A wrapped Animation is registered only if Length is a number, GetKeyframes is a
                // function and its result is a table; if any check fails, the call returns
                // nothing, raises no error and leaves the id as it was.
                if (lengthVal.isnumber()) {
                    LuaValue getKeyframes = animTable.get("GetKeyframes");
                    if (getKeyframes.isfunction()) {
                        // GetKeyframes is called with no arguments, so it must work without
                        // receiving the animation table as self.
                        LuaValue kfResult = getKeyframes.call();
                        if (kfResult.istable()) {
                            MLuaAnimation anim = MLuaAnimation.fromLuaTable(kfResult.checktable());
                            registeredAnimations.put(id, anim);
                        }
                    }
                }
            } else {
                // Raw LuaTable of keyframes — use MLuaAnimation.fromLuaTable
                MLuaAnimation anim = MLuaAnimation.fromLuaTable(animTable);
                registeredAnimations.put(id, anim);
            }
            return LuaValue.NONE;
        }));

        // GetAnimation(id) → wrapped Animation or nil
        table.set("GetAnimation", fn(args -> {
            String id = args.arg(2).checkjstring();
            MLuaAnimation anim = registeredAnimations.get(id);
            // An unknown id returns nil rather than raising an error.
            if (anim == null) return LuaValue.NIL;
            return MLuaAnimationBindings.wrapAnimation(anim);
        }));

        // GetRegisteredAnimations() → LuaTable { [id] = wrappedAnimation, ... }
        table.set("GetRegisteredAnimations", fn(args -> {
            LuaTable result = new LuaTable();
            // The result is keyed by id strings, so Lua's # operator and ipairs see none of its
            // entries; scripts must use pairs.
            for (String id : registeredAnimations.keySet()) {
                result.set(id, MLuaAnimationBindings.wrapAnimation(registeredAnimations.get(id)));
            }
            return result;
        }));

        // GetPose(entity) → table of bone CFrames
        table.set("GetPose", fn(args -> {
            LuaValue entityVal = args.arg(2);
            // An argument that resolveEntityId cannot resolve raises a LuaError before any pose is
            // read.
            int entityId = resolveEntityId(entityVal);
            Map<String, MLuaCFrame> pose =
                    MLuaBonePose.getPose(entityId);
            LuaTable poseTable = new LuaTable();
            for (Map.Entry<String, MLuaCFrame> entry : pose.entrySet()) {
                poseTable.set(entry.getKey(), entry.getValue().toLua());
            }
            return poseTable;
        }));

        // SetPose(entity, bone, cframe)
        table.set("SetPose", fn(args -> {
            LuaValue entityVal = args.arg(2);
            // The bone and CFrame are parsed before the entity is resolved, so a bad bone or
            // CFrame argument fails first.
            String bone = args.arg(3).checkjstring();
            MLuaCFrame cframe =
                    MLuaCFrame.fromLua(args.arg(4));
            int entityId = resolveEntityId(entityVal);
            MLuaBonePose.setPose(entityId, bone, cframe);
            return LuaValue.NONE;
        }));

        // ClearPose(entity)
        table.set("ClearPose", fn(args -> {
            LuaValue entityVal = args.arg(2);
            // A nil entity is accepted here and does nothing, whereas GetPose and SetPose raise an
            // error for nil through resolveEntityId.
            if (entityVal.isnil()) return LuaValue.NONE;
            int entityId = resolveEntityId(entityVal);
            MLuaBonePose.clearPose(entityId);
            return LuaValue.NONE;
        }));

        // GetAnimationPriority() → AnimationPriority enum table
        table.set("GetAnimationPriority", fn(args ->
                MLuaEnumValue.enumConstants(AnimationPriority.class, null)));

        return table;
    }

    /**
     * Resolves an Entity table (or entity id number) to a Minecraft entity ID.
     */
    private static int resolveEntityId(LuaValue value) {
        // Attempts run in this order: the table's integer Id field, then its __entity userdata if
        // it is a class_1297, then the value itself as an integer. For example, {Id = 42} and 42
        // both give 42.
        if (value.istable()) {
            LuaTable t = value.checktable();
            LuaValue idVal = t.get("Id");
            if (idVal.isint()) return idVal.toint();
            // Try extracting from __entity userdata
            LuaValue entityObj = t.get("__entity");
            if (entityObj.isuserdata(class_1297.class)) {
                return ((class_1297) entityObj.checkuserdata(class_1297.class)).method_5628();
            }
        }
        // A table with neither usable field falls through to this check, fails isint and reaches
        // the error.
        if (value.isint()) return value.toint();
        throw new LuaError("[MLua] Expected Entity or entity ID");
    }

    /**
     * LuaErrors pass through unchanged so their messages stay as thrown; any other exception
     * becomes a LuaError prefixed with "[MLua] ", and a null message yields "[MLua] null".
     */
    private static VarArgFunction fn(
            Function<Varargs, LuaValue> body) {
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
