/*
 * Runs a mob whose per-pass behavior and event reactions come from Lua callbacks looked up in
 * MLuaBehaviorRegistry by behaviorKey. Each hook fetches its callback and skips it when nil. It
 * passes entityTable() or a context table built around it, and any exception is logged instead of
 * rethrown. entityTable() copies a method set onto the shared MLuaEntityWrapper table; that set is
 * built once and cached in methodsMT, and it lets scripts move, target, search, handle doors and
 * keep data. Script data lives in persistentData, is converted between tags and Lua tables, and is
 * saved under the MLuaData key. Every second pass of method_6007 where field_9236 is false also
 * sends the current bone pose through MLuaNetworkManager.
 */
package dev.alrabex.minecraft.scripted;

import dev.alrabex.core.MLuaLogger;
import dev.alrabex.math.MLuaCFrame;
import dev.alrabex.mc.impl.world.MCInteractionHandImpl;
import dev.alrabex.minecraft.animation.MLuaBonePose;
import dev.alrabex.minecraft.binding.MLuaBlockWrapper;
import dev.alrabex.minecraft.network.MLuaAnimationSyncPacket;
import dev.alrabex.minecraft.network.MLuaNetworkManager;
import dev.alrabex.modules.players.Class.MLuaEntityWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1409;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2481;
import net.minecraft.class_2487;
import net.minecraft.class_2489;
import net.minecraft.class_2499;
import net.minecraft.class_2503;
import net.minecraft.class_2514;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_7923;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

/**
 * A mob that gets its AI and behavior from the Lua callbacks registered
 * in MLuaBehaviorRegistry under its behavior key.
 */
public class MLuaScriptedEntity extends class_1314 {

    /**
     * Key for every registry lookup. It may be null, in which case each callback hook is skipped
     * and entityTable() reports Type as "unknown".
     */
    private final String behaviorKey;
    /**
     * Built lazily by entityMethods() on first use and reused afterwards. Its __index entry holds
     * the functions that entityTable() copies. The closures capture this entity, so the cache
     * belongs to one instance.
     */
    private LuaTable methodsMT;
    /**
     * Script-owned data. SetData replaces it with a fresh tag, and method_5749 replaces it with
     * the loaded MLuaData tag. It starts empty, so GetData on a new entity returns an empty table.
     */
    private class_2487 persistentData = new class_2487();
    /**
     * Counts passes of method_6007 where field_9236 is false. On overflow it wraps to
     * Integer.MIN_VALUE, which is even, and negative even values still give % 2 == 0, so the
     * every-other-pass pattern continues.
     */
    private int animationSyncCounter;

    /**
     * When method_5942 returns a class_1409, both of its flags are switched on here.
     * SetCanOpenDoors and SetCanPassDoors later toggle the same two setters, method_6363 and
     * method_35139. Any other navigation type is left untouched.
     */
    public MLuaScriptedEntity(class_1299<? extends MLuaScriptedEntity> type, class_1937 level, String behaviorKey) {
        super(type, level);
        this.behaviorKey = behaviorKey;
        if (method_5942() instanceof class_1409 groundNavigation) {
            groundNavigation.method_6363(true);
            groundNavigation.method_35139(true);
        }
    }

    @Override
    public void method_6007() {
        // The superclass step runs before the pose sync and the callbacks, so scripts see the
        // entity after that step has finished.
        super.method_6007();

        if (!method_37908().field_9236) {
            animationSyncCounter++;
            // Example: counter values 1, 2, 3, 4 sync on 2 and 4, so a packet goes out on every
            // second qualifying pass.
            if (animationSyncCounter % 2 == 0) {
                syncAnimationPose();
            }
        }

        if (!method_37908().field_9236 && behaviorKey != null) {
            // onTick runs before the AI callback on each pass, and each has its own try block, so
            // a failing onTick still lets the AI callback run. entityTable() is rebuilt for each
            // call.
            LuaValue onTick = MLuaBehaviorRegistry.getEntityOnTick(behaviorKey);
            if (!onTick.isnil()) {
                try {
                    onTick.invoke(entityTable());
                } catch (Exception e) {
                    MLuaLogger.LOGGER.error("MLua entity onTick callback failed for '{}': {}", behaviorKey, e.getMessage());
                }
            }

            LuaValue onAI = MLuaBehaviorRegistry.getEntityAI(behaviorKey);
            if (!onAI.isnil()) {
                try {
                    onAI.invoke(entityTable());
                } catch (Exception e) {
                    MLuaLogger.LOGGER.error("MLua entity AI callback failed for '{}': {}", behaviorKey, e.getMessage());
                }
            }
        }
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // The superclass processes the hit first, and its result is returned unchanged. onHurt
        // fires whether or not that result is true, and it receives the amount passed in here.
        boolean result = super.method_5643(source, amount);
        if (!method_37908().field_9236 && behaviorKey != null) {
            LuaValue onHurt = MLuaBehaviorRegistry.getEntityOnHurt(behaviorKey);
            if (!onHurt.isnil()) {
                try {
                    // Context fields are Entity, Source (from source.method_5525()) and Amount.
                    LuaTable ctx = new LuaTable();
                    ctx.set("Entity", entityTable());
                    ctx.set("Source", source.method_5525());
                    ctx.set("Amount", amount);
                    onHurt.invoke(ctx);
                } catch (Exception e) {
                    MLuaLogger.LOGGER.error("MLua entity onHurt callback failed for '{}': {}", behaviorKey, e.getMessage());
                }
            }
        }
        return result;
    }

    @Override
    public void method_6078(class_1282 source) {
        // The callback runs before super.method_6078, so the script sees the entity before the
        // superclass handles the death. A callback failure is logged and super still runs.
        if (!method_37908().field_9236 && behaviorKey != null) {
            LuaValue onDeath = MLuaBehaviorRegistry.getEntityOnDeath(behaviorKey);
            if (!onDeath.isnil()) {
                try {
                    LuaTable ctx = new LuaTable();
                    ctx.set("Entity", entityTable());
                    ctx.set("Source", source.method_5525());
                    onDeath.invoke(ctx);
                } catch (Exception e) {
                    MLuaLogger.LOGGER.error("MLua entity onDeath callback failed for '{}': {}", behaviorKey, e.getMessage());
                }
            }
        }
        super.method_6078(source);
    }

    /**
     * This is not an override. invokeLifecycleSuper first runs any public no-arg class_1314 method
     * with this name, and then onSpawn fires when field_9236 is false.
     */
    public void onAddedToWorld() {
        invokeLifecycleSuper("onAddedToWorld");
        if (!method_37908().field_9236 && behaviorKey != null) {
            LuaValue onSpawn = MLuaBehaviorRegistry.getEntityOnSpawn(behaviorKey);
            if (!onSpawn.isnil()) {
                try {
                    onSpawn.invoke(entityTable());
                } catch (Exception e) {
                    MLuaLogger.LOGGER.error("MLua entity onSpawn callback failed for '{}': {}", behaviorKey, e.getMessage());
                }
            }
        }
    }

    @Override
    protected class_1269 method_5992(class_1657 player, class_1268 hand) {
        // If the callback finishes without throwing, field_21466 is returned and super.method_5992
        // is skipped. If it throws, the error is logged and handling falls through to super.
        if (!method_37908().field_9236 && behaviorKey != null) {
            LuaValue onInteract = MLuaBehaviorRegistry.getEntityOnInteract(behaviorKey);
            if (!onInteract.isnil()) {
                try {
                    LuaTable ctx = new LuaTable();
                    ctx.set("Entity", entityTable());
                    ctx.set("Player", MLuaEntityWrapper.entityTable(player));
                    // Hand is the lowercased enum name from MCInteractionHandImpl.fromReal(hand).
                    // Locale.ROOT keeps the result independent of the default locale.
                    ctx.set("Hand", MCInteractionHandImpl.fromReal(hand).name().toLowerCase(Locale.ROOT));
                    onInteract.invoke(ctx);
                    return class_1269.field_21466;
                } catch (Exception e) {
                    MLuaLogger.LOGGER.error("MLua entity onInteract callback failed for '{}': {}", behaviorKey, e.getMessage());
                }
            }
        }
        return super.method_5992(player, hand);
    }

    /**
     * Reads the pose stored for this entity id in MLuaBonePose and converts each bone's MLuaCFrame
     * to XYZ Euler angles narrowed to float. It then sends one packet holding every bone, in map
     * iteration order. Nothing is sent when the pose is null or empty. Any exception is logged, so
     * a failed sync does not interrupt method_6007.
     */
    private void syncAnimationPose() {
        try {
            Map<String, MLuaCFrame> pose = MLuaBonePose.getPose(method_5628());
            if (pose == null || pose.isEmpty()) return;

            List<MLuaAnimationSyncPacket.BonePoseEntry> entries = new ArrayList<>();
            for (Map.Entry<String, MLuaCFrame> entry : pose.entrySet()) {
                double[] euler = entry.getValue().toEulerAnglesXYZ();
                entries.add(new MLuaAnimationSyncPacket.BonePoseEntry(
                    entry.getKey(),
                    (float) euler[0],
                    (float) euler[1],
                    (float) euler[2]
                ));
            }

            MLuaNetworkManager.get().sendAnimationSync(
                new MLuaAnimationSyncPacket(method_5628(), entries)
            );
        } catch (Exception e) {
            MLuaLogger.LOGGER.error("Failed to sync animation pose for entity {}: {}", method_5628(), e.getMessage());
        }
    }

    /**
     * Unlike the other hooks, this one has no field_9236 check. The wrapper cache entry for this
     * id is removed before onRemove runs, so the entityTable() call inside the callback comes
     * after that removal.
     */
    public void onRemovedFromWorld() {
        invokeLifecycleSuper("onRemovedFromWorld");
        MLuaEntityWrapper.removeFromCache(method_5628());
        if (behaviorKey != null) {
            LuaValue onRemove = MLuaBehaviorRegistry.getEntityOnRemove(behaviorKey);
            if (!onRemove.isnil()) {
                try {
                    onRemove.invoke(entityTable());
                } catch (Exception e) {
                    MLuaLogger.LOGGER.error("MLua entity onRemove callback failed for '{}': {}", behaviorKey, e.getMessage());
                }
            }
        }
    }

    /**
     * Takes the table from MLuaEntityWrapper.entityTable(this) and sets Type on it. It then
     * rawsets every entry of the cached method table onto it, so calls such as entity:MoveTo(...)
     * find the functions directly. rawset bypasses any metamethods on the wrapper table, and the
     * copy is repeated on every call.
     */
    public LuaTable entityTable() {
        LuaTable table = MLuaEntityWrapper.entityTable(this);
        table.set("Type", behaviorKey != null ? behaviorKey : "unknown");
        // checktable raises a LuaError if __index is not a table; entityMethods() stores a table
        // there.
        LuaTable methods = entityMethods().get("__index").checktable();
        LuaValue key = LuaValue.NIL;
        // Standard Lua next() walk: it starts from NIL and stops when the returned key is nil.
        while (true) {
            Varargs next = methods.next(key);
            key = next.arg1();
            if (key.isnil()) break;
            table.rawset(key, next.arg(2));
        }
        return table;
    }

    /**
     * Every function here expects colon-call syntax. args.arg(1) is the entity table and is never
     * read, so real arguments start at index 2.
     */
    private LuaTable entityMethods() {
        if (methodsMT != null) return methodsMT;

        LuaTable methods = new LuaTable();

        methods.set("MoveTo", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // x, y and z are required, and checkdouble raises a LuaError otherwise. speed
                // defaults to 1.0, and the boolean from field_6189.method_6337 is returned.
                double x = args.arg(2).checkdouble();
                double y = args.arg(3).checkdouble();
                double z = args.arg(4).checkdouble();
                double speed = args.arg(5).optdouble(1.0);
                return LuaValue.valueOf(field_6189.method_6337(x, y, z, speed));
            }
        });

        // Passes the point to method_5988().method_20248 and returns no values.
        methods.set("LookAt", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                double x = args.arg(2).checkdouble();
                double y = args.arg(3).checkdouble();
                double z = args.arg(4).checkdouble();
                method_5988().method_20248(x, y, z);
                return LuaValue.NONE;
            }
        });

        // nil clears the target through method_5980(null). A table must carry an integer Id, or
        // checkint raises a LuaError. The target is set only if method_8469 resolves that Id to a
        // class_1309. Any other value, or an Id that resolves to nothing suitable, leaves the
        // target unchanged.
        methods.set("AttackTarget", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                LuaValue targetVal = args.arg(2);
                if (targetVal.isnil()) {
                    method_5980(null);
                } else if (targetVal.istable()) {
                    int entityId = targetVal.checktable().get("Id").checkint();
                    class_1297 entity = method_37908().method_8469(entityId);
                    if (entity instanceof class_1309 target) {
                        method_5980(target);
                    }
                }
                return LuaValue.NONE;
            }
        });

        methods.set("GetTarget", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // Returns the wrapper table for method_5968(), or nil when there is none.
                class_1309 target = method_5968();
                return target == null ? LuaValue.NIL : entityToLua(target);
            }
        });

        methods.set("FindNearestPlayer", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // The radius defaults to 16.0 and is passed straight to method_18460 together with
                // this entity.
                double distance = args.arg(2).optdouble(16.0);
                class_1657 player = method_37908().method_18460(MLuaScriptedEntity.this, distance);
                return player == null ? LuaValue.NIL : entityToLua(player);
            }
        });

        methods.set("FindNearestEntity", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // typeId is optional. The radius defaults to 16.0, and candidates must also pass
                // method_5805 and must not be this entity.
                String typeId = args.arg(2).optjstring(null);
                double distance = args.arg(3).optdouble(16.0);
                double distanceSqr = distance * distance;
                class_238 bounds = method_5829().method_1014(distance);
                // A nil or blank typeId matches any living type. Otherwise it must equal the
                // registry id of method_5864() exactly.
                List<class_1309> entities = method_37908().method_8390(class_1309.class, bounds, entity ->
                    entity != null
                        && entity != MLuaScriptedEntity.this
                        && entity.method_5805()
                        && (typeId == null || typeId.isBlank() || class_7923.field_41177.method_10221(entity.method_5864()).toString().equals(typeId))
                );
                class_1309 nearest = null;
                // bestDistance starts at the squared radius, so a box candidate at or beyond
                // distance is never picked. Example: distance 16 gives a threshold of 256, and an
                // entity at squared distance 300 is skipped. The strict comparison keeps the first
                // of equally close entities.
                double bestDistance = distanceSqr;
                for (class_1309 entity : entities) {
                    double entityDistance = method_5858(entity);
                    if (entityDistance < bestDistance) {
                        bestDistance = entityDistance;
                        nearest = entity;
                    }
                }
                return nearest == null ? LuaValue.NIL : entityToLua(nearest);
            }
        });

        methods.set("FindNearestBlock", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // blockId is required and is compared with the full registry id string from
                // class_7923.field_41175.
                String blockId = args.arg(2).checkjstring();
                int radius = args.arg(3).optint(10);
                class_2338 origin = method_24515();
                class_2338.class_2339 mutable = new class_2338.class_2339();
                // Scans a cube of side 2*radius+1 around method_24515(), looping dx, then dy, then
                // dz from -radius upward. It returns the first match in scan order, which need not
                // be the nearest. The default radius of 10 probes 21*21*21 = 9261 positions when
                // nothing matches. A negative radius skips the loops and returns nil.
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dy = -radius; dy <= radius; dy++) {
                        for (int dz = -radius; dz <= radius; dz++) {
                            mutable.method_10103(origin.method_10263() + dx, origin.method_10264() + dy, origin.method_10260() + dz);
                            net.minecraft.class_2680 state = method_37908().method_8320(mutable);
                            String regName = class_7923.field_41175.method_10221(state.method_26204()).toString();
                            if (regName.equals(blockId)) {
                                return MLuaBlockWrapper.blockTable(method_37908(), mutable.method_10062());
                            }
                        }
                    }
                }
                return LuaValue.NIL;
            }
        });

        methods.set("NavigateTo", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // Same body as MoveTo: both pass the same arguments to field_6189.method_6337.
                double x = args.arg(2).checkdouble();
                double y = args.arg(3).checkdouble();
                double z = args.arg(4).checkdouble();
                double speed = args.arg(5).optdouble(1.0);
                return LuaValue.valueOf(field_6189.method_6337(x, y, z, speed));
            }
        });

        methods.set("OpenDoor", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // The state is read through doorBaseState, and the position is replaced by
                // doorBasePos only after the type and property check passes.
                class_2338 pos = blockArg(args, 2);
                net.minecraft.class_2680 state = MLuaBlockWrapper.doorBaseState(method_37908(), pos);
                if (state.method_26204() instanceof class_2323 doorBlock && state.method_28498(class_2323.field_10945)) {
                    pos = MLuaBlockWrapper.doorBasePos(method_37908(), pos);
                    // method_10033 receives the inverse of the current field_10945 value, so a
                    // door that reads open is passed false. The function returns true for any
                    // class_2323 with that property and false otherwise.
                    boolean isOpen = state.method_11654(class_2323.field_10945);
                    doorBlock.method_10033(
                        MLuaScriptedEntity.this,
                        method_37908(),
                        state,
                        pos,
                        !isOpen
                    );
                    return LuaValue.valueOf(true);
                }
                return LuaValue.valueOf(false);
            }
        });

        methods.set("CloseDoor", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                class_2338 pos = blockArg(args, 2);
                net.minecraft.class_2680 state = MLuaBlockWrapper.doorBaseState(method_37908(), pos);
                if (state.method_26204() instanceof class_2323 doorBlock && state.method_28498(class_2323.field_10945)) {
                    pos = MLuaBlockWrapper.doorBasePos(method_37908(), pos);
                    // method_10033 is called with false only when field_10945 is currently true.
                    // The function still returns true for an already closed door, so the result
                    // only says the position held a door.
                    if (state.method_11654(class_2323.field_10945)) {
                        doorBlock.method_10033(
                            MLuaScriptedEntity.this,
                            method_37908(),
                            state,
                            pos,
                            false
                        );
                    }
                    return LuaValue.valueOf(true);
                }
                return LuaValue.valueOf(false);
            }
        });

        methods.set("IsDoorOpen", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                class_2338 pos = blockArg(args, 2);
                net.minecraft.class_2680 state = MLuaBlockWrapper.doorBaseState(method_37908(), pos);
                if (state.method_26204() instanceof class_2323 && state.method_28498(class_2323.field_10945)) {
                    // The function returns false both for closed doors and for non-doors, so
                    // callers cannot tell the two apart from the result.
                    return LuaValue.valueOf(state.method_11654(class_2323.field_10945));
                }
                return LuaValue.valueOf(false);
            }
        });

        methods.set("SetDoorBreakProgress", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                class_2338 pos = MLuaBlockWrapper.doorBasePos(method_37908(), blockArg(args, 2));
                net.minecraft.class_2680 state = method_37908().method_8320(pos);
                // The progress index depends on how the position was given. When arg 2 is a table,
                // progress is arg 3; otherwise x, y, z fill args 2 to 4 and progress is arg 5.
                int progress = args.arg(args.arg(2).istable() ? 3 : 5).checkint();
                // The state comes from method_8320 at doorBasePos, and method_8517 runs only when
                // class_2323.method_24796 holds for it. This entity's id is passed as the source
                // id.
                if (state.method_26204() instanceof class_2323 && class_2323.method_24796(state)) {
                    method_37908().method_8517(method_5628(), pos, progress);
                    return LuaValue.valueOf(true);
                }
                return LuaValue.valueOf(false);
            }
        });

        methods.set("BreakDoor", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                class_2338 pos = MLuaBlockWrapper.doorBasePos(method_37908(), blockArg(args, 2));
                class_1937 level = method_37908();
                // The state is read before the method_8650 calls, so the raw id from
                // class_2248.method_9507 sent with the second event reflects the block as it was
                // read.
                net.minecraft.class_2680 state = level.method_8320(pos);
                if (state.method_26204() instanceof class_2323 && class_2323.method_24796(state)) {
                    class_2338 upperPos = pos.method_10084();
                    level.method_8517(method_5628(), pos, -1);
                    level.method_8650(pos, false);
                    // The upper position is passed to method_8650 only when it holds the same
                    // block as the base state.
                    if (level.method_8320(upperPos).method_26204() == state.method_26204()) {
                        level.method_8650(upperPos, false);
                    }
                    level.method_20290(1021, pos, 0);
                    level.method_20290(2001, pos, class_2248.method_9507(state));
                    return LuaValue.valueOf(true);
                }
                return LuaValue.valueOf(false);
            }
        });

        methods.set("SetCanOpenDoors", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // The flag defaults to true when the argument is absent. The function returns
                // false and changes nothing when navigation is not a class_1409; SetCanPassDoors
                // below follows the same rule for its flag.
                if (method_5942() instanceof class_1409 groundNavigation) {
                    boolean enabled = args.arg(2).optboolean(true);
                    groundNavigation.method_6363(enabled);
                    return LuaValue.valueOf(true);
                }
                return LuaValue.valueOf(false);
            }
        });

        methods.set("SetCanPassDoors", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                if (method_5942() instanceof class_1409 groundNavigation) {
                    boolean enabled = args.arg(2).optboolean(true);
                    groundNavigation.method_35139(enabled);
                    return LuaValue.valueOf(true);
                }
                return LuaValue.valueOf(false);
            }
        });

        methods.set("GetData", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // Builds a new Lua table on each call, so edits to the returned table change
                // nothing until they are passed back through SetData.
                return compoundToLua(persistentData);
            }
        });

        methods.set("SetData", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // This is a replacement, not a merge: keys missing from the table are dropped. A
                // non-table argument raises a LuaError from checktable before persistentData is
                // touched.
                LuaTable data = args.checktable(2);
                persistentData = new class_2487();
                luaToCompound(data, persistentData);
                return LuaValue.NONE;
            }
        });

        methods.set("RandomStroll", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                double speed = args.arg(2).optdouble(1.0);
                class_1937 level = method_37908();
                // Tries up to ten targets offset by method_43048(10) - 5 on x and z, at the same y
                // as method_24515().
                for (int attempt = 0; attempt < 10; attempt++) {
                    int dx = field_5974.method_43048(10) - 5;
                    int dz = field_5974.method_43048(10) - 5;
                    class_2338 target = method_24515().method_10069(dx, 0, dz);
                    class_2338 below = target.method_10074();
                    // A target qualifies when the block below passes method_51367 and both the
                    // target and the block above it pass method_26215. The first qualifying target
                    // goes to method_6337; after ten failures false is returned.
                    if (level.method_8320(below).method_51367()
                            && level.method_8320(target).method_26215()
                            && level.method_8320(target.method_10084()).method_26215()) {
                        return LuaValue.valueOf(field_6189.method_6337(target.method_10263(), target.method_10264(), target.method_10260(), speed));
                    }
                }
                return LuaValue.valueOf(false);
            }
        });

        methods.set("Panic", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                double speed = args.arg(2).optdouble(1.5);
                class_1282 lastDamage = method_6081();
                // Without a recorded method_6081() source the function returns false and starts no
                // movement. The speed defaults to 1.5.
                if (lastDamage == null) {
                    return LuaValue.valueOf(false);
                }
                class_1309 attacker = method_6065();
                if (attacker != null) {
                    // The position difference from the attacker, after method_1029, is scaled by 5
                    // on x and z and cast to int, which truncates toward zero. Example: (0.6, 0,
                    // -0.8) gives an offset of (3, 0, -4).
                    class_243 away = method_19538().method_1020(attacker.method_19538()).method_1029();
                    class_2338 panicPos = method_24515().method_10069((int) (away.field_1352 * 5), 0, (int) (away.field_1350 * 5));
                    return LuaValue.valueOf(field_6189.method_6337(panicPos.method_10263(), panicPos.method_10264(), panicPos.method_10260(), speed));
                }
                // With no attacker, a random x and z offset of method_43048(20) - 10 is used
                // instead.
                int x = field_5974.method_43048(20) - 10;
                int z = field_5974.method_43048(20) - 10;
                class_2338 target = method_24515().method_10069(x, 0, z);
                return LuaValue.valueOf(field_6189.method_6337(target.method_10263(), target.method_10264(), target.method_10260(), speed));
            }
        });

        methods.set("DistanceTo", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                LuaValue other = args.arg(2);
                // A non-table argument gives -1.0. Otherwise PositionX, PositionY and PositionZ
                // each default to 0 when absent. Example: self at (3, 0, 4) and an empty table
                // gives 5.0.
                if (!other.istable()) return LuaValue.valueOf(-1.0);
                double ox = other.checktable().get("PositionX").optdouble(0);
                double oy = other.checktable().get("PositionY").optdouble(0);
                double oz = other.checktable().get("PositionZ").optdouble(0);
                double dist = Math.sqrt(
                    Math.pow(method_19538().field_1352 - ox, 2) +
                    Math.pow(method_19538().field_1351 - oy, 2) +
                    Math.pow(method_19538().field_1350 - oz, 2)
                );
                return LuaValue.valueOf(dist);
            }
        });

        methods.set("CanSee", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // resolveLivingEntity returns null for a non-table, for a table without Id, or for
                // an id that is not a class_1309, and each of these gives false.
                class_1309 other = resolveLivingEntity(args.arg(2));
                return LuaValue.valueOf(other != null && method_6057(other));
            }
        });

        methods.set("MeleeAttack", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                class_1309 other = resolveLivingEntity(args.arg(2));
                if (other != null && other.method_5805()) {
                    // Reach is twice this entity's method_17681() plus the target's, compared
                    // squared with method_5858. Example: widths of 0.6 and 0.6 give about 1.8, so
                    // the hit is allowed up to a squared distance of about 3.24.
                    double combinedReach = MLuaScriptedEntity.this.method_17681() * 2.0F + other.method_17681();
                    double reachSqr = combinedReach * combinedReach;
                    if (method_5858(other) > reachSqr) {
                        return LuaValue.valueOf(false);
                    }
                    // method_6104 runs with method_6058() before method_6121, whose boolean is
                    // returned.
                    MLuaScriptedEntity.this.method_6104(MLuaScriptedEntity.this.method_6058());
                    return LuaValue.valueOf(MLuaScriptedEntity.this.method_6121(other));
                }
                return LuaValue.valueOf(false);
            }
        });

        methods.set("IsInWater", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                return LuaValue.valueOf(MLuaScriptedEntity.this.method_5799());
            }
        });

        // entityTable() copies the entries of this __index table onto each wrapper instead of
        // setting methodsMT as a metatable.
        methodsMT = new LuaTable();
        methodsMT.set("__index", methods);

        return methodsMT;
    }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        // persistentData is written under MLuaData after the superclass fields, even when it is
        // empty.
        tag.method_10566("MLuaData", persistentData);
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        // The tag is replaced only when MLuaData is present; otherwise the current persistentData
        // is kept.
        if (tag.method_10545("MLuaData")) {
            persistentData = tag.method_10562("MLuaData");
        }
    }

    private LuaValue compoundToLua(class_2487 tag) {
        LuaTable table = new LuaTable();
        // Each key goes through tagToLua. A tag with no Lua mapping becomes nil, so its key is
        // absent from the result.
        for (String key : tag.method_10541()) {
            class_2520 value = tag.method_10580(key);
            table.set(key, tagToLua(value));
        }
        return table;
    }

    private LuaValue tagToLua(class_2520 tag) {
        // class_2481 is checked before class_2514, so a tag that is both is returned as a boolean.
        if (tag instanceof class_2481 bt) return LuaValue.valueOf(bt.method_10698() != 0);
        if (tag instanceof class_2514 nt) return LuaValue.valueOf(nt.method_10697());
        if (tag instanceof class_2519 st) return LuaValue.valueOf(st.method_10714());
        if (tag instanceof class_2487 ct) return compoundToLua(ct);
        // Lists become 1-based Lua arrays. An element that maps to nil leaves a gap at that index.
        if (tag instanceof class_2499 lt) {
            LuaTable list = new LuaTable();
            for (int i = 0; i < lt.size(); i++) {
                list.set(i + 1, tagToLua(lt.method_10534(i)));
            }
            return list;
        }
        // Any other tag type becomes nil.
        return LuaValue.NIL;
    }

    /**
     * Each key becomes a string through tojstring, so the keys 1 and "1" write the same tag key,
     * and the one later in next() order wins.
     */
    private void luaToCompound(LuaTable table, class_2487 tag) {
        LuaValue key = LuaValue.NIL;
        while (true) {
            Varargs next = table.next(key);
            key = next.arg1();
            if (key.isnil()) break;
            String keyStr = key.tojstring();
            luaValueToTag(keyStr, next.arg(2), tag);
        }
    }

    /**
     * Finite whole numbers are stored as longs and others as doubles: 3.0 becomes long 3, 3.5
     * stays a double, and NaN fails d == Math.floor(d). Whole values beyond the long range
     * saturate at Long.MAX_VALUE or Long.MIN_VALUE by Java's cast rules. A table whose index 1 is
     * nil becomes a compound; otherwise it becomes a list of entries 1..n up to the first nil, and
     * its other keys are dropped. Values of other types write nothing.
     */
    private void luaValueToTag(String key, LuaValue value, class_2487 tag) {
        if (value.isboolean()) {
            tag.method_10556(key, value.toboolean());
        } else if (value.type() == LuaValue.TNUMBER) {
            double d = value.todouble();
            if (d == Math.floor(d) && !Double.isInfinite(d)) {
                tag.method_10544(key, (long) d);
            } else {
                tag.method_10549(key, d);
            }
        } else if (value.isstring()) {
            tag.method_10582(key, value.tojstring());
        } else if (value.istable()) {
            LuaTable tbl = value.checktable();
            if (tbl.get(1).isnil()) {
                class_2487 nested = new class_2487();
                luaToCompound(tbl, nested);
                tag.method_10566(key, nested);
            } else {
                class_2499 list = new class_2499();
                for (int i = 1; !tbl.get(i).isnil(); i++) {
                    list.add(valueToTag(tbl.get(i)));
                }
                tag.method_10566(key, list);
            }
        }
    }

    /**
     * Uses the same mapping for list elements, except an unsupported value becomes a false byte
     * tag instead of being skipped, so the list length matches the Lua sequence.
     */
    private class_2520 valueToTag(LuaValue value) {
        if (value.isboolean()) return class_2481.method_23234(value.toboolean());
        if (value.type() == LuaValue.TNUMBER) {
            double d = value.todouble();
            if (d == Math.floor(d) && !Double.isInfinite(d)) return class_2503.method_23251((long) d);
            return class_2489.method_23241(d);
        }
        if (value.isstring()) return class_2519.method_23256(value.tojstring());
        if (value.istable()) {
            LuaTable tbl = value.checktable();
            if (tbl.get(1).isnil()) {
                class_2487 nested = new class_2487();
                luaToCompound(tbl, nested);
                return nested;
            }
            class_2499 list = new class_2499();
            for (int i = 1; !tbl.get(i).isnil(); i++) {
                list.add(valueToTag(tbl.get(i)));
            }
            return list;
        }
        return class_2481.method_23234(false);
    }

    public static class_5132.class_5133 createAttributes() {
        // Starts from class_1308.method_26828() and sets eight attributes to fixed base values.
        return class_1308.method_26828()
            .method_26868(class_5134.field_23716, 20.0D)
            .method_26868(class_5134.field_23719, 0.25D)
            .method_26868(class_5134.field_23721, 2.0D)
            .method_26868(class_5134.field_23724, 0.0D)
            .method_26868(class_5134.field_23725, 0.0D)
            .method_26868(class_5134.field_23723, 4.0D)
            .method_26868(class_5134.field_23718, 0.0D)
            .method_26868(class_5134.field_23717, 16.0D);
    }

    private LuaTable entityToLua(class_1309 entity) {
        // Used for every entity returned to scripts, so they get the plain wrapper without the
        // methods that entityTable() copies in.
        return MLuaEntityWrapper.entityTable(entity);
    }

    private class_2338 blockArg(Varargs args, int index) {
        LuaValue value = args.arg(index);
        // The single value is tried first through MLuaBlockWrapper.blockPosFromLua. Failing that,
        // at least index+2 arguments are needed, and three integers are read from index onward.
        // Example: index 2 needs narg() >= 4, which matches self plus x, y, z. Anything else
        // raises a LuaError.
        class_2338 fromBlock = MLuaBlockWrapper.blockPosFromLua(value);
        if (fromBlock != null) return fromBlock;
        if (args.narg() >= index + 2) {
            return new class_2338(
                args.arg(index).checkint(),
                args.arg(index + 1).checkint(),
                args.arg(index + 2).checkint()
            );
        }
        throw new LuaError("[MLua] Expected Block instance, Vector3, or x, y, z coordinates");
    }

    private class_1309 resolveLivingEntity(LuaValue value) {
        if (!value.istable()) return null;
        // A nil Id gives null, while a non-integer Id makes checkint raise a LuaError.
        LuaValue idValue = value.checktable().get("Id");
        if (idValue.isnil()) return null;
        class_1297 entity = method_37908().method_8469(idValue.checkint());
        return entity instanceof class_1309 living ? living : null;
    }

    private void invokeLifecycleSuper(String methodName) {
        try {
            // getMethod finds only public no-arg methods, including inherited ones, so a hook of
            // this name that is non-public or takes parameters counts as absent. Method.invoke is
            // called on this entity. Other reflective failures, including exceptions thrown inside
            // the invoked method, are logged at debug level and swallowed, so the Lua callback
            // that follows still runs.
            java.lang.reflect.Method method = class_1314.class.getMethod(methodName);
            method.invoke(this);
        } catch (NoSuchMethodException ignored) {
            // The superclass does not provide this lifecycle hook.
        } catch (ReflectiveOperationException exception) {
            MLuaLogger.LOGGER.debug("Failed to invoke {} on scripted entity superclass", methodName, exception);
        }
    }
}
