/*
 * Exposes a game entity to Lua scripts as a table of methods, and caches one table per entity id
 * through weak references. The plain entityTable overload hands class_1309 entities to the second
 * overload. Otherwise each overload checks the cache, builds a table tagged with __side and
 * __entity, registers it as an Entity instance, caches it, and fills it with closures that read
 * the captured wrapper at call time rather than copying values. The class_1309 table adds health,
 * damage, attribute, equipment, animation and bone-pose methods, keyed by entity id in
 * MLuaAnimationController and MLuaBonePose. The static helpers below (rotation, CFrame, target
 * parsing, Lua function adapters) serve both overloads.
 */
package dev.alrabex.modules.players.Class;

import dev.alrabex.common.enums.AnimationPriority;
import dev.alrabex.core.service.MLuaServiceProperties;
import dev.alrabex.math.MLuaCFrame;
import dev.alrabex.math.MLuaVector;
import dev.alrabex.mc.impl.core.MCVec3Impl;
import dev.alrabex.mc.impl.damage.MCDamageSourceImpl;
import dev.alrabex.mc.impl.entity.MCEntityImpl;
import dev.alrabex.mc.impl.entity.MCLivingEntityImpl;
import dev.alrabex.mcapi.core.MCVec3;
import dev.alrabex.mcapi.entity.MCEntity;
import dev.alrabex.mcapi.entity.MCLivingEntity;
import dev.alrabex.minecraft.MLuaResourceLocations;
import dev.alrabex.minecraft.animation.MLuaAnimation;
import dev.alrabex.minecraft.animation.MLuaAnimationController;
import dev.alrabex.minecraft.animation.MLuaAnimationTrack;
import dev.alrabex.minecraft.animation.MLuaBonePose;
import dev.alrabex.minecraft.binding.MLuaAnimationBindings;
import dev.alrabex.minecraft.binding.MLuaClassRegistry;
import dev.alrabex.minecraft.binding.MLuaItemWrapper;
import dev.alrabex.minecraft.binding.MLuaMinecraftEnums;
import dev.alrabex.minecraft.binding.MLuaNbtWrapper;
import dev.alrabex.modules.combat.Service.MLuaCombatService;
import dev.alrabex.runtime.data.MLuaDataManager;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1324;
import net.minecraft.class_1799;
import net.minecraft.class_2487;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.ZeroArgFunction;

/**
 * Static-only holder with a private constructor; all state lives in ENTITY_CACHE and in the
 * animation and bone-pose stores it addresses by id.
 */
public final class MLuaEntityWrapper {
    /**
     * Keyed by entity id, each value is a weak reference, so a table can be collected once no
     * script holds it. Entries whose table was collected stay in the map until cleanCache,
     * removeFromCache or a rebuild for the same id replaces them.
     */
    private static final Map<Integer, WeakReference<LuaTable>> ENTITY_CACHE = new ConcurrentHashMap<>();
    private MLuaEntityWrapper() {}
    /**
     * Clears only the table cache; animation state kept by MLuaAnimationController is left alone,
     * unlike removeFromCache.
     */
    public static void clearCache() { ENTITY_CACHE.clear(); }
    public static void removeFromCache(int entityId) {
        ENTITY_CACHE.remove(entityId);
        // Drops animation state for the id as well, so a later entity with the same id does not
        // inherit old tracks.
        MLuaAnimationController.removeEntity(entityId);
    }
    /**
     * Removes only entries whose table has been collected; entries with live tables stay.
     */
    public static void cleanCache() { ENTITY_CACHE.entrySet().removeIf(entry -> entry.getValue().get() == null); }
    /**
     * The count includes entries whose table was collected but not yet cleaned out.
     */
    public static int cacheSize() { return ENTITY_CACHE.size(); }
    /**
     * Uses the same "Entity"/"Instance" pair that attachInstance applies to every built table.
     */
    public static LuaTable classTable() { return MLuaClassRegistry.getOrCreate("Entity", "Instance"); }

    /**
     * Returns the cached table for this id while it is still reachable and wraps this same entity,
     * otherwise builds and caches a new one.
     */
    public static LuaTable entityTable(net.minecraft.class_1297 entity) {
        // Pattern-matching instanceof sends class_1309 entities to the richer overload, so they
        // never get the plain table from this method.
        if (entity instanceof class_1309 livingEntity) return entityTable(livingEntity);

        // This wrapper is created once per build and captured by every closure below, so each Lua
        // call acts on the same entity object.
        MCEntity wrapped = new MCEntityImpl(entity);
        int eid = wrapped.getId();

        LuaTable cached = cachedEntityTable(eid);
        // The identity check on __entity stops a table built for a different object with the same
        // id from being handed back. On a mismatch the code falls through and replaces the cache
        // entry.
        if (cached != null && cached.rawget("__entity").touserdata() == entity) return cached;

        LuaTable table = new LuaTable();
        table.rawset("__side", LuaValue.valueOf("Shared"));
        table.rawset("__entity", LuaValue.userdataOf(entity));
        MLuaClassRegistry.attachInstance(table, "Entity", "Instance");
        // The new table is cached before its functions are added, overwriting any stale or
        // mismatched entry for this id.
        ENTITY_CACHE.put(eid, new WeakReference<>(table));

        // Reads the id on each call instead of reusing eid.
        table.rawset("GetId", luaFn(() -> LuaValue.valueOf(wrapped.getId())));
        // GetType and GetEntityType below return the same string from entityTypeName: the registry
        // id, or the simple class name as a fallback.
        table.rawset("GetType", luaFn(() -> LuaValue.valueOf(entityTypeName(wrapped))));
        table.rawset("GetName", luaFn(() -> LuaValue.valueOf(entityName(wrapped))));
        table.rawset("GetUUID", luaFn(() -> LuaValue.valueOf(entityStringUuid(wrapped))));

        // Returns a fresh position table on each call, built by MLuaPlayerWrapper.positionTable.
        table.rawset("GetPosition", luaFn(() -> {
            MCVec3 p = wrapped.position();
            return MLuaPlayerWrapper.positionTable(p.x(), p.y(), p.z());
        }));
        table.rawset("GetPositionX", luaFn(() -> LuaValue.valueOf(wrapped.position().x())));
        table.rawset("GetPositionY", luaFn(() -> LuaValue.valueOf(wrapped.position().y())));
        table.rawset("GetPositionZ", luaFn(() -> LuaValue.valueOf(wrapped.position().z())));
        table.rawset("GetEntityType", luaFn(() -> LuaValue.valueOf(entityTypeName(wrapped))));

        // Coordinates are read from argument 2 onward, because with Lua's colon call syntax
        // argument 1 is the table itself.
        table.rawset("SetPosition", varArg(args -> {
            double[] pos = MLuaPlayerWrapper.positionArgs(args, 2);
            ((MCEntityImpl) wrapped).inner().method_5814(pos[0], pos[1], pos[2]);
            return LuaValue.NONE;
        }));
        table.rawset("Teleport", varArg(args -> {
            double[] pos = MLuaPlayerWrapper.positionArgs(args, 2);
            ((MCEntityImpl) wrapped).inner().method_5859(pos[0], pos[1], pos[2]);
            return LuaValue.NONE;
        }));

        table.rawset("GetVelocity", luaFn(() -> {
            MCVec3 v = wrapped.getDeltaMovement();
            return MLuaPlayerWrapper.positionTable(v.x(), v.y(), v.z());
        }));
        // After setDeltaMovement the raw entity's field_6037 flag is also set, as applyCFrame and
        // applyRotation do after their changes.
        table.rawset("SetVelocity", varArg(args -> {
            double[] vel = MLuaPlayerWrapper.positionArgs(args, 2);
            wrapped.setDeltaMovement(MCVec3.of(vel[0], vel[1], vel[2]));
            ((MCEntityImpl) wrapped).inner().field_6037 = true;
            return LuaValue.NONE;
        }));

        // X holds getXRot and Y holds getYRot, both in degrees; SetRotationRadians and
        // applyRotation read the pair back in the same X-pitch, Y-yaw order.
        table.rawset("GetRotation", luaFn(() -> MLuaVector.vector2(wrapped.getXRot(), wrapped.getYRot())));
        table.rawset("GetRotationRadians", luaFn(() -> MLuaVector.vector2(Math.toRadians(wrapped.getXRot()), Math.toRadians(wrapped.getYRot()))));
        // Converts radians to degrees and passes a Vector2 to applyRotation, which falls back to X
        // as pitch and Y as yaw when no Yaw/Pitch keys are present. For example, {X = 0, Y =
        // math.pi / 2} gives pitch 0 and yaw 90 degrees.
        table.rawset("SetRotationRadians", varArg(args -> {
            LuaValue rotationVal = args.arg(2);
            if (!rotationVal.istable()) throw new LuaError("[MLua] SetRotationRadians expects Vector2(pitch, yaw)");
            LuaTable rotation = rotationVal.checktable();
            // Uppercase keys win. If the uppercase key is not a number, the lowercase key must be
            // one, or checkdouble raises a Lua error.
            double pitch = rotation.get("X").isnumber() ? rotation.get("X").todouble() : rotation.get("x").checkdouble();
            double yaw = rotation.get("Y").isnumber() ? rotation.get("Y").todouble() : rotation.get("y").checkdouble();
            applyRotation(wrapped, MLuaVector.vector2(Math.toDegrees(pitch), Math.toDegrees(yaw)));
            return LuaValue.NONE;
        }));
        // The CFrame is derived from the current position and look vector (see cframe below).
        table.rawset("GetCFrame", luaFn(() -> cframe(wrapped).toLua()));
        table.rawset("GetLookVector", luaFn(() -> {
            MCVec3 look = lookAngle(wrapped);
            return MLuaPlayerWrapper.positionTable(look.x(), look.y(), look.z());
        }));
        // applyCFrame moves the entity to the CFrame's position and then sets its rotation.
        table.rawset("SetCFrame", varArg(args -> {
            MLuaCFrame cf = MLuaCFrame.fromLua(args.arg(2));
            applyCFrame(wrapped, cf);
            return LuaValue.NONE;
        }));
        // Accepts every form applyRotation handles: a CFrame, a Yaw/Pitch table, or an X/Y table.
        table.rawset("SetRotation", varArg(args -> {
            applyRotation(wrapped, args.arg(2));
            return LuaValue.NONE;
        }));
        // The target can be a vector, an entity table or any table with Position or GetPosition
        // (see targetPosition). The resulting CFrame is built from the entity's current position.
        table.rawset("LookAt", varArg(args -> {
            double[] target = targetPosition(args.arg(2));
            MCVec3 p = wrapped.position();
            applyCFrame(wrapped, MLuaCFrame.lookAt(p.x(), p.y(), p.z(), target[0], target[1], target[2]));
            return LuaValue.NONE;
        }));

        table.rawset("Kill", luaFn(() -> { ((MCEntityImpl) wrapped).inner().method_5768(); return LuaValue.NONE; }));
        table.rawset("Remove", luaFn(() -> { ((MCEntityImpl) wrapped).inner().method_5650(net.minecraft.class_1297.class_5529.field_26999); return LuaValue.NONE; }));

        // Straight-line distance to the point given from argument 2 onward. For example, an entity
        // at (0, 0, 0) and a target of (3, 4, 0) give sqrt(9 + 16 + 0) = 5.
        table.rawset("DistanceTo", varArg(args -> {
            double[] other = MLuaPlayerWrapper.positionArgs(args, 2);
            MCVec3 p = wrapped.position();
            double dx = p.x() - other[0];
            double dy = p.y() - other[1];
            double dz = p.z() - other[2];
            return LuaValue.valueOf(Math.sqrt(dx * dx + dy * dy + dz * dz));
        }));

        table.rawset("GetIsAlive", luaFn(() -> LuaValue.valueOf(wrapped.isAlive())));
        // These flags query the raw entity on each call, so they reflect its state at that moment.
        table.rawset("GetIsOnGround", luaFn(() -> LuaValue.valueOf(((MCEntityImpl) wrapped).inner().method_24828())));
        table.rawset("GetIsInWater", luaFn(() -> LuaValue.valueOf(((MCEntityImpl) wrapped).inner().method_5799())));
        table.rawset("GetIsOnFire", luaFn(() -> LuaValue.valueOf(((MCEntityImpl) wrapped).inner().method_5809())));
        // Only the X and Z components count, so purely vertical motion reports false. For example,
        // velocity (0.03, -1, 0.04) gives sqrt(0.0009 + 0.0016) = 0.05, which is not above 0.05,
        // so the result is false.
        table.rawset("GetIsMoving", luaFn(() -> {
            MCVec3 v = wrapped.getDeltaMovement();
            double hSpeed = Math.sqrt(v.x() * v.x() + v.z() * v.z());
            return LuaValue.valueOf(hSpeed > 0.05);
        }));
        // True only when the on-ground check used by GetIsOnGround fails and the field_1351
        // component of method_18798() is below -0.08.
        table.rawset("GetIsFalling", luaFn(() -> {
            net.minecraft.class_1297 raw = ((MCEntityImpl) wrapped).inner();
            return LuaValue.valueOf(!raw.method_24828() && raw.method_18798().field_1351 < -0.08);
        }));
        // With a non-nil key in argument 2, returns that single value. Otherwise returns a table
        // view whose supplier fetches the persistent tag again on each access, and whose write
        // callback does nothing.
        table.rawset("GetNbt", varArg(args -> {
            net.minecraft.class_1297 raw = ((MCEntityImpl) wrapped).inner();
            if (args.narg() >= 2 && !args.arg(2).isnil()) {
                // checkjstring raises a Lua error when the key argument is not a string or number.
                return MLuaNbtWrapper.get(MLuaDataManager.entityPersistentTag(raw), args.checkjstring(2));
            }
            return MLuaNbtWrapper.table(() -> MLuaDataManager.entityPersistentTag(raw), tag -> {});
        }));
        table.rawset("GetPersistentData", luaFn(() -> MLuaDataManager.entityPersistentData(
            ((MCEntityImpl) wrapped).inner(),
            !((MCEntityImpl) wrapped).inner().method_37908().field_9236)));
        table.rawset("GetSyncedData", luaFn(() -> MLuaDataManager.entitySyncedData(
            ((MCEntityImpl) wrapped).inner())));
        // The lowercase alias refers to the same function object, so both names behave
        // identically.
        table.rawset("getNbt", table.get("GetNbt"));
        // Two modes. A single table argument (narg exactly 2) replaces the whole tag; otherwise
        // argument 2 is a key and argument 3 its value. If extra arguments follow a table, the
        // call falls to the key form and checkjstring fails on the table.
        table.rawset("SetNbt", varArg(args -> {
            net.minecraft.class_1297 raw = ((MCEntityImpl) wrapped).inner();
            class_2487 persistentData = MLuaDataManager.entityPersistentTag(raw);
            if (args.narg() == 2 && args.arg(2).istable()) {
                // The keys are copied into a HashSet first, so the loop walks a snapshot of the
                // keys rather than the tag's own collection while method_10551 is applied to each.
                for (String key : new HashSet<>(persistentData.method_10541())) persistentData.method_10551(key);
                LuaTable replacement = args.arg(2).checktable();
                LuaValue key = LuaValue.NIL;
                while (true) {
                    // Standard Lua next iteration: a nil key starts it and a nil returned key ends
                    // it. Keys for which isstring() is false, such as booleans or tables, are
                    // skipped.
                    Varargs next = replacement.next(key);
                    key = next.arg1();
                    if (key.isnil()) break;
                    if (key.isstring()) MLuaNbtWrapper.set(persistentData, key.tojstring(), next.arg(2));
                }
                return LuaValue.NONE;
            }
            // The value in argument 3 is passed to MLuaNbtWrapper.set unchanged, including nil
            // when it is absent.
            MLuaNbtWrapper.set(persistentData, args.checkjstring(2), args.arg(3));
            return LuaValue.NONE;
        }));
        table.rawset("setNbt", table.get("SetNbt"));
        return MLuaServiceProperties.attach(table);
    }

    /**
     * Builds the same shared methods as the plain overload, plus health, damage, attributes,
     * equipment, jump and swim flags, animation tracks and bone poses. Both overloads share one
     * cache keyed by id, so only one kind of table can be cached for an id at a time.
     */
    public static LuaTable entityTable(net.minecraft.class_1309 entity) {
        MCLivingEntity wrapped = new MCLivingEntityImpl(entity);
        int eid = wrapped.getId();

        // Same lookup and identity rule as cachedEntityTable and the plain overload, written
        // inline.
        WeakReference<LuaTable> ref = ENTITY_CACHE.get(eid);
        if (ref != null) {
            LuaTable cached = ref.get();
            if (cached != null && cached.rawget("__entity").touserdata() == entity) return cached;
        }

        LuaTable table = new LuaTable();
        table.rawset("__side", LuaValue.valueOf("Shared"));
        table.rawset("__entity", LuaValue.userdataOf(entity));
        MLuaClassRegistry.attachInstance(table, "Entity", "Instance");
        ENTITY_CACHE.put(eid, new WeakReference<>(table));

        table.rawset("GetId", luaFn(() -> LuaValue.valueOf(wrapped.getId())));
        table.rawset("GetType", luaFn(() -> LuaValue.valueOf(entityTypeName(wrapped))));
        table.rawset("GetName", luaFn(() -> LuaValue.valueOf(entityName(wrapped))));
        table.rawset("GetUUID", luaFn(() -> LuaValue.valueOf(entityStringUuid(wrapped))));

        table.rawset("GetPosition", luaFn(() -> {
            MCVec3 p = wrapped.position();
            return MLuaPlayerWrapper.positionTable(p.x(), p.y(), p.z());
        }));
        table.rawset("GetPositionX", luaFn(() -> LuaValue.valueOf(wrapped.position().x())));
        table.rawset("GetPositionY", luaFn(() -> LuaValue.valueOf(wrapped.position().y())));
        table.rawset("GetPositionZ", luaFn(() -> LuaValue.valueOf(wrapped.position().z())));
        table.rawset("GetEntityType", luaFn(() -> LuaValue.valueOf(entityTypeName(wrapped))));

        table.rawset("SetPosition", varArg(args -> {
            double[] pos = MLuaPlayerWrapper.positionArgs(args, 2);
            ((MCEntityImpl) wrapped).inner().method_5814(pos[0], pos[1], pos[2]);
            return LuaValue.NONE;
        }));
        table.rawset("Teleport", varArg(args -> {
            double[] pos = MLuaPlayerWrapper.positionArgs(args, 2);
            ((MCEntityImpl) wrapped).inner().method_5859(pos[0], pos[1], pos[2]);
            return LuaValue.NONE;
        }));

        table.rawset("GetVelocity", luaFn(() -> {
            MCVec3 v = wrapped.getDeltaMovement();
            return MLuaPlayerWrapper.positionTable(v.x(), v.y(), v.z());
        }));
        table.rawset("SetVelocity", varArg(args -> {
            double[] vel = MLuaPlayerWrapper.positionArgs(args, 2);
            wrapped.setDeltaMovement(MCVec3.of(vel[0], vel[1], vel[2]));
            ((MCEntityImpl) wrapped).inner().field_6037 = true;
            return LuaValue.NONE;
        }));

        table.rawset("GetHealth", luaFn(() -> LuaValue.valueOf(wrapped.getHealth())));
        // The argument is narrowed to float; a non-number in argument 2 raises a Lua error.
        table.rawset("SetHealth", varArg(args -> { wrapped.setHealth((float) args.checkdouble(2)); return LuaValue.NONE; }));
        table.rawset("GetMaxHealth", luaFn(() -> LuaValue.valueOf(wrapped.getMaxHealth())));
        // Returns getArmorValue without the int cast that armorValue below applies.
        table.rawset("GetArmor", luaFn(() -> LuaValue.valueOf(wrapped.getArmorValue())));

        table.rawset("GetRotation", luaFn(() -> MLuaVector.vector2(wrapped.getXRot(), wrapped.getYRot())));
        table.rawset("GetRotationRadians", luaFn(() -> MLuaVector.vector2(Math.toRadians(wrapped.getXRot()), Math.toRadians(wrapped.getYRot()))));
        table.rawset("SetRotationRadians", varArg(args -> {
            LuaValue rotationVal = args.arg(2);
            if (!rotationVal.istable()) throw new LuaError("[MLua] SetRotationRadians expects Vector2(pitch, yaw)");
            LuaTable rotation = rotationVal.checktable();
            double pitch = rotation.get("X").isnumber() ? rotation.get("X").todouble() : rotation.get("x").checkdouble();
            double yaw = rotation.get("Y").isnumber() ? rotation.get("Y").todouble() : rotation.get("y").checkdouble();
            applyRotation(wrapped, MLuaVector.vector2(Math.toDegrees(pitch), Math.toDegrees(yaw)));
            return LuaValue.NONE;
        }));
        table.rawset("GetCFrame", luaFn(() -> cframe(wrapped).toLua()));
        table.rawset("GetLookVector", luaFn(() -> {
            MCVec3 look = lookAngle(wrapped);
            return MLuaPlayerWrapper.positionTable(look.x(), look.y(), look.z());
        }));
        table.rawset("SetCFrame", varArg(args -> {
            MLuaCFrame cf = MLuaCFrame.fromLua(args.arg(2));
            applyCFrame(wrapped, cf);
            return LuaValue.NONE;
        }));
        table.rawset("SetRotation", varArg(args -> {
            applyRotation(wrapped, args.arg(2));
            return LuaValue.NONE;
        }));
        table.rawset("LookAt", varArg(args -> {
            double[] target = targetPosition(args.arg(2));
            MCVec3 p = wrapped.position();
            applyCFrame(wrapped, MLuaCFrame.lookAt(p.x(), p.y(), p.z(), target[0], target[1], target[2]));
            return LuaValue.NONE;
        }));

        table.rawset("Kill", luaFn(() -> { ((MCEntityImpl) wrapped).inner().method_5768(); return LuaValue.NONE; }));
        table.rawset("Remove", luaFn(() -> { ((MCEntityImpl) wrapped).inner().method_5650(net.minecraft.class_1297.class_5529.field_26999); return LuaValue.NONE; }));
        // Arguments: amount (2), source name (3, default "generic") and optional attacker table
        // (4). MLuaCombatService builds the source from the victim, the name and the attacker
        // before hurt applies the amount.
        table.rawset("Damage", varArg(args -> {
            float amount = (float) args.checkdouble(2);
            String sourceStr = args.optjstring(3, "generic");
            // entityFromLua returns null for anything other than a table holding an entity in
            // __entity, so a missing or wrong attacker becomes null rather than an error.
            net.minecraft.class_1297 attacker = entityFromLua(args.arg(4));
            class_1282 mcSource = MLuaCombatService.createDamageSource(((MCEntityImpl) wrapped).inner(), sourceStr, attacker);
            wrapped.hurt(new MCDamageSourceImpl(mcSource), amount);
            return LuaValue.NONE;
        }));

        // The name is parsed by MLuaResourceLocations and looked up in registry field_41190. The
        // result is nil when the name is unknown or this entity has no instance of that attribute;
        // otherwise it is the method_6194 value.
        table.rawset("GetAttribute", varArg(args -> {
            String attrName = args.checkjstring(2);
            class_1320 attr = net.minecraft.class_7923.field_41190.method_10223(MLuaResourceLocations.parse(attrName));
            if (attr == null) return LuaValue.NIL;
            class_1324 instance = ((class_1309) ((MCLivingEntityImpl) wrapped).inner()).method_5996(attr);
            return instance == null ? LuaValue.NIL : LuaValue.valueOf(instance.method_6194());
        }));
        // Returns false under the same two conditions in which GetAttribute returns nil, and true
        // after method_6192 is applied with the given value.
        table.rawset("SetAttribute", varArg(args -> {
            String attrName = args.checkjstring(2);
            double value = args.checkdouble(3);
            class_1320 attr = net.minecraft.class_7923.field_41190.method_10223(MLuaResourceLocations.parse(attrName));
            if (attr == null) return LuaValue.FALSE;
            class_1324 instance = ((class_1309) ((MCLivingEntityImpl) wrapped).inner()).method_5996(attr);
            if (instance == null) return LuaValue.FALSE;
            instance.method_6192(value);
            return LuaValue.TRUE;
        }));

        // The slot is resolved from argument 2 by MLuaMinecraftEnums.resolveSlot; the stack in
        // that slot is wrapped as an item table.
        table.rawset("GetEquipment", varArg(args -> {
            net.minecraft.class_1304 slot = MLuaMinecraftEnums.resolveSlot(args.arg(2));
            return MLuaItemWrapper.itemTable(((class_1309) ((MCLivingEntityImpl) wrapped).inner()).method_6118(slot));
        }));
        // Argument 3 is converted by MLuaItemWrapper.toItemStack before being placed in the
        // resolved slot.
        table.rawset("SetEquipment", varArg(args -> {
            net.minecraft.class_1304 slot = MLuaMinecraftEnums.resolveSlot(args.arg(2));
            class_1799 stack = MLuaItemWrapper.toItemStack(args.arg(3));
            ((MCLivingEntityImpl) wrapped).inner().method_5673(slot, stack);
            return LuaValue.NONE;
        }));

        table.rawset("DistanceTo", varArg(args -> {
            double[] other = MLuaPlayerWrapper.positionArgs(args, 2);
            MCVec3 p = wrapped.position();
            double dx = p.x() - other[0];
            double dy = p.y() - other[1];
            double dz = p.z() - other[2];
            return LuaValue.valueOf(Math.sqrt(dx * dx + dy * dy + dz * dz));
        }));

        table.rawset("GetIsAlive", luaFn(() -> LuaValue.valueOf(wrapped.isAlive())));
        table.rawset("GetIsOnGround", luaFn(() -> LuaValue.valueOf(((MCEntityImpl) wrapped).inner().method_24828())));
        table.rawset("GetIsInWater", luaFn(() -> LuaValue.valueOf(((MCEntityImpl) wrapped).inner().method_5799())));
        table.rawset("GetIsOnFire", luaFn(() -> LuaValue.valueOf(((MCEntityImpl) wrapped).inner().method_5809())));
        table.rawset("GetIsMoving", luaFn(() -> {
            MCVec3 v = wrapped.getDeltaMovement();
            double hSpeed = Math.sqrt(v.x() * v.x() + v.z() * v.z());
            return LuaValue.valueOf(hSpeed > 0.05);
        }));
        // Mirrors GetIsFalling with the opposite sign. A value of field_1351 between -0.08 and
        // 0.08, for example 0.0, makes both GetIsJumping and GetIsFalling false.
        table.rawset("GetIsJumping", luaFn(() -> {
            net.minecraft.class_1297 raw = ((MCEntityImpl) wrapped).inner();
            return LuaValue.valueOf(!raw.method_24828() && raw.method_18798().field_1351 > 0.08);
        }));
        table.rawset("GetIsFalling", luaFn(() -> {
            net.minecraft.class_1297 raw = ((MCEntityImpl) wrapped).inner();
            return LuaValue.valueOf(!raw.method_24828() && raw.method_18798().field_1351 < -0.08);
        }));
        table.rawset("GetIsSwimming", luaFn(() -> LuaValue.valueOf(((MCLivingEntityImpl) wrapped).inner().method_5681())));
        table.rawset("GetNbt", varArg(args -> {
            net.minecraft.class_1297 raw = ((MCEntityImpl) wrapped).inner();
            if (args.narg() >= 2 && !args.arg(2).isnil()) {
                return MLuaNbtWrapper.get(MLuaDataManager.entityPersistentTag(raw), args.checkjstring(2));
            }
            return MLuaNbtWrapper.table(() -> MLuaDataManager.entityPersistentTag(raw), tag -> {});
        }));
        table.rawset("GetPersistentData", luaFn(() -> MLuaDataManager.entityPersistentData(
            ((MCEntityImpl) wrapped).inner(),
            !((MCEntityImpl) wrapped).inner().method_37908().field_9236)));
        table.rawset("GetSyncedData", luaFn(() -> MLuaDataManager.entitySyncedData(
            ((MCEntityImpl) wrapped).inner())));
        table.rawset("getNbt", table.get("GetNbt"));
        table.rawset("SetNbt", varArg(args -> {
            net.minecraft.class_1297 raw = ((MCEntityImpl) wrapped).inner();
            class_2487 persistentData = MLuaDataManager.entityPersistentTag(raw);
            if (args.narg() == 2 && args.arg(2).istable()) {
                for (String key : new HashSet<>(persistentData.method_10541())) persistentData.method_10551(key);
                LuaTable replacement = args.arg(2).checktable();
                LuaValue key = LuaValue.NIL;
                while (true) {
                    Varargs next = replacement.next(key);
                    key = next.arg1();
                    if (key.isnil()) break;
                    if (key.isstring()) MLuaNbtWrapper.set(persistentData, key.tojstring(), next.arg(2));
                }
                return LuaValue.NONE;
            }
            MLuaNbtWrapper.set(persistentData, args.checkjstring(2), args.arg(3));
            return LuaValue.NONE;
        }));
        table.rawset("setNbt", table.get("SetNbt"));

        // Accepts either an Animation object (a table whose __class is "Animation"), whose
        // GetKeyframes result is parsed, or a bare keyframe table parsed directly. Any other value
        // raises a Lua error.
        table.rawset("LoadAnimation", varArg(args -> {
            LuaValue animVal = args.arg(2);
            MLuaAnimation anim;
            if (animVal.istable()) {
                LuaTable animTable = animVal.checktable();
                LuaValue animClass = animTable.get("__class");
                // tojstring on a nil __class yields "nil", so a table without __class takes the
                // bare keyframe branch.
                if ("Animation".equals(animClass.tojstring())) {
                    LuaValue getKeyframes = animTable.get("GetKeyframes");
                    if (!getKeyframes.isfunction()) throw new LuaError("[MLua] Invalid Animation object - missing GetKeyframes");
                    // GetKeyframes is called with no arguments; no self is passed.
                    LuaValue kfResult = getKeyframes.call();
                    if (!kfResult.istable()) throw new LuaError("[MLua] Animation:GetKeyframes() must return a keyframe table");
                    anim = MLuaAnimation.fromLuaTable(kfResult.checktable());
                } else {
                    anim = MLuaAnimation.fromLuaTable(animTable);
                }
            } else {
                throw new LuaError("[MLua] LoadAnimation expects an Animation or keyframe table");
            }
            // Only a string selects the priority, and it must match an AnimationPriority constant
            // name exactly, since valueOf is case-sensitive. Nil or any other type keeps Idle.
            LuaValue priorityVal = args.arg(3);
            AnimationPriority priority = AnimationPriority.Idle;
            if (priorityVal.isstring()) {
                try { priority = AnimationPriority.valueOf(priorityVal.tojstring()); }
                catch (IllegalArgumentException e) { throw new LuaError("[MLua] Unknown AnimationPriority: " + priorityVal.tojstring()); }
            }
            // Fade times at or below 0.001 skip fading. Otherwise the speed is the reciprocal; for
            // example, 0.25 gives a fade speed of 4.0 toward weight 1.0.
            float fadeTime = (float) args.arg(4).optdouble(0.0);
            MLuaAnimationTrack track = MLuaAnimationController.loadAnimation(wrapped.getId(), anim, priority);
            if (fadeTime > 0.001f) {
                track.setFadeSpeed(1.0f / fadeTime);
                track.fadeTo(1.0f);
            }
            return MLuaAnimationBindings.wrapTrack(track);
        }));

        // Builds a 1-based array in the order getTracks yields the tracks, wrapping each one
        // through MLuaAnimationBindings.
        table.rawset("GetPlayingAnimationTracks", luaFn(() -> {
            LuaTable result = new LuaTable();
            int i = 1;
            for (MLuaAnimationTrack track : MLuaAnimationController.getTracks(wrapped.getId())) {
                result.set(i++, MLuaAnimationBindings.wrapTrack(track));
            }
            return result;
        }));

        table.rawset("StopAllAnimations", luaFn(() -> {
            MLuaAnimationController.stopAll(wrapped.getId());
            return LuaValue.NONE;
        }));

        // Stores the CFrame from argument 3 for the named bone under this entity's id.
        table.rawset("SetBonePose", varArg(args -> {
            String bone = args.checkjstring(2);
            MLuaCFrame cf = MLuaCFrame.fromLua(args.arg(3));
            MLuaBonePose.setPose(wrapped.getId(), bone, cf);
            return LuaValue.NONE;
        }));

        // Returns nil when no pose is stored for the bone.
        table.rawset("GetBonePose", varArg(args -> {
            String bone = args.checkjstring(2);
            MLuaCFrame pose = MLuaBonePose.getBonePose(wrapped.getId(), bone);
            return pose != null ? pose.toLua() : LuaValue.NIL;
        }));

        // Returns a table keyed by bone name, with each stored CFrame converted to Lua.
        table.rawset("GetBonePoses", luaFn(() -> {
            LuaTable poses = new LuaTable();
            for (Map.Entry<String, MLuaCFrame> e : MLuaBonePose.getPose(wrapped.getId()).entrySet()) {
                poses.set(e.getKey(), e.getValue().toLua());
            }
            return poses;
        }));

        // With a non-nil bone name only that bone is cleared; otherwise every pose for the entity
        // is cleared.
        table.rawset("ClearBonePose", varArg(args -> {
            if (args.narg() >= 2 && !args.arg(2).isnil()) {
                String bone = args.checkjstring(2);
                MLuaBonePose.clearBonePose(wrapped.getId(), bone);
            } else {
                MLuaBonePose.clearPose(wrapped.getId());
            }
            return LuaValue.NONE;
        }));

        return MLuaServiceProperties.attach(table);
    }

    /**
     * Returns null both when no entry exists and when its table has been collected.
     */
    private static LuaTable cachedEntityTable(int entityId) {
        WeakReference<LuaTable> ref = ENTITY_CACHE.get(entityId);
        return ref != null ? ref.get() : null;
    }

    /**
     * Prefers the registry id from field_41177 for the entity's method_5864 value. A null id, or
     * any Throwable thrown on the way, falls back to the simple class name.
     */
    private static String entityTypeName(MCEntity entity) {
        try {
            net.minecraft.class_1297 raw = ((MCEntityImpl) entity).inner();
            net.minecraft.class_2960 typeId = net.minecraft.class_7923.field_41177.method_10221(raw.method_5864());
            return typeId != null ? typeId.toString() : raw.getClass().getSimpleName();
        } catch (Throwable ex) {
            return ((MCEntityImpl) entity).inner().getClass().getSimpleName();
        }
    }

    public static int entityId(MCEntity entity) { return entity.getId(); }
    public static java.util.UUID entityUuid(MCEntity entity) { return entity.getUUID(); }
    public static String entityStringUuid(MCEntity entity) { return entity.getUUID().toString(); }
    /**
     * Returns an empty string when method_5477 yields null.
     */
    public static String entityName(MCEntity entity) {
        net.minecraft.class_2561 component = ((MCEntityImpl) entity).inner().method_5477();
        return component != null ? component.getString() : "";
    }
    /**
     * Falls back to entityName when method_5476 yields null.
     */
    public static String entityDisplayName(MCEntity entity) {
        net.minecraft.class_2561 component = ((MCEntityImpl) entity).inner().method_5476();
        return component != null ? component.getString() : entityName(entity);
    }
    public static boolean isAlive(MCEntity entity) { return entity.isAlive(); }
    public static MCVec3 position(MCEntity entity) { return entity.position(); }

    /**
     * Converts the raw look vector from method_5720 into an MCVec3 via MCVec3Impl.fromReal.
     */
    public static MCVec3 lookAngle(MCEntity entity) {
        net.minecraft.class_243 look = ((MCEntityImpl) entity).inner().method_5720();
        return MCVec3Impl.fromReal(look);
    }

    public static float xRot(MCEntity entity) { return entity.getXRot(); }
    public static float yRot(MCEntity entity) { return entity.getYRot(); }
    public static float health(MCLivingEntity entity) { return entity.getHealth(); }
    public static void setHealth(MCLivingEntity entity, float value) { entity.setHealth(value); }
    public static float maxHealth(MCLivingEntity entity) { return entity.getMaxHealth(); }
    /**
     * Casts to int, dropping any fraction.
     */
    public static int armorValue(MCLivingEntity entity) { return (int) entity.getArmorValue(); }

    /**
     * Reads X/Y/Z, with uppercase preferred and lowercase as the fallback. NaN marks a missing
     * axis, so a non-table, any missing axis, or an explicit NaN returns null. For example, {X =
     * 1, y = 2, Z = 3} gives {1, 2, 3}, while {X = 1, Y = 2} gives null.
     */
    static double[] parsePos(LuaValue value) {
        if (!value.istable()) return null;
        LuaTable t = value.checktable();
        double x = t.get("X").optdouble(t.get("x").optdouble(Double.NaN));
        double y = t.get("Y").optdouble(t.get("y").optdouble(Double.NaN));
        double z = t.get("Z").optdouble(t.get("z").optdouble(Double.NaN));
        return (Double.isNaN(x) || Double.isNaN(y) || Double.isNaN(z)) ? null : new double[]{x, y, z};
    }

    /**
     * Combines the current position with the look direction from lookAngle; no other orientation
     * input is used.
     */
    public static MLuaCFrame cframe(MCEntity entity) {
        MCVec3 look = lookAngle(entity); MCVec3 p = entity.position();
        return MLuaCFrame.fromEntity(p.x(), p.y(), p.z(), look.x(), look.y(), look.z());
    }
    /**
     * Moves the entity first through method_5859 (the call Teleport uses), then sets pitch and yaw
     * from the CFrame's Minecraft angles. The yaw is also applied through method_5847 and
     * method_5636, and field_6037 is set last.
     */
    public static void applyCFrame(MCEntity entity, MLuaCFrame cf) {
        net.minecraft.class_1297 raw = ((MCEntityImpl) entity).inner();
        raw.method_5859(cf.x(), cf.y(), cf.z());
        entity.setYRot(cf.minecraftYaw());
        entity.setXRot(cf.minecraftPitch());
        raw.method_5847(cf.minecraftYaw());
        raw.method_5636(cf.minecraftYaw());
        raw.field_6037 = true;
    }

    /**
     * A CFrame value moves the entity as well as rotating it; every other accepted form changes
     * only the rotation. Yaw and Pitch (or yaw and pitch) are read first, then Y as yaw and X as
     * pitch. An axis still missing keeps its current value, so {Yaw = 90} turns the entity and
     * leaves its pitch alone.
     */
    public static void applyRotation(MCEntity entity, LuaValue value) {
        if (MLuaCFrame.isCFrame(value)) {
            applyCFrame(entity, MLuaCFrame.fromLua(value));
            return;
        }
        if (!value.istable()) throw new LuaError("[MLua] Rotation expects {Yaw, Pitch}, Vector3 Orientation, or CFrame");
        LuaTable rot = value.checktable();
        // NaN is the marker for a missing key, so a value that is itself NaN is treated as absent.
        double yaw = rot.get("Yaw").optdouble(rot.get("yaw").optdouble(Double.NaN));
        double pitch = rot.get("Pitch").optdouble(rot.get("pitch").optdouble(Double.NaN));
        if (Double.isNaN(yaw) && rot.get("Y").isnumber()) yaw = rot.get("Y").todouble();
        if (Double.isNaN(pitch) && rot.get("X").isnumber()) pitch = rot.get("X").todouble();
        if (Double.isNaN(yaw)) yaw = entity.getYRot();
        if (Double.isNaN(pitch)) pitch = entity.getXRot();
        entity.setYRot((float) yaw);
        entity.setXRot((float) pitch);
        net.minecraft.class_1297 raw = ((MCEntityImpl) entity).inner();
        raw.method_5847((float) yaw);
        raw.method_5636((float) yaw);
        raw.field_6037 = true;
    }

    /**
     * Resolution order: a Position field, then a GetPosition function called with the table as
     * self, then the table itself read as a vector. Entity tables from this class resolve through
     * GetPosition.
     */
    public static double[] targetPosition(LuaValue value) {
        if (!value.istable()) throw new LuaError("[MLua] Expected Vector3, Entity, or Player target");
        LuaTable table = value.checktable();
        LuaValue pos = table.get("Position");
        if (!pos.isnil()) return MLuaCFrame.vector(pos);
        LuaValue getPosition = table.get("GetPosition");
        if (getPosition.isfunction()) return MLuaCFrame.vector(getPosition.call(table));
        return MLuaCFrame.vector(value);
    }

    /**
     * rawget bypasses the metatable, so only an __entity stored directly in the table counts.
     * Anything that is not class_1297 userdata gives null.
     */
    private static net.minecraft.class_1297 entityFromLua(LuaValue value) {
        if (!value.istable()) return null;
        LuaValue entityValue = value.checktable().rawget("__entity");
        return entityValue.isuserdata(net.minecraft.class_1297.class) ? (net.minecraft.class_1297) entityValue.touserdata(net.minecraft.class_1297.class) : null;
    }

    /**
     * LuaErrors pass through unchanged. Other Exceptions are rethrown as LuaError with "[MLua] "
     * followed by their message, which reads "[MLua] null" when the message is null. Errors that
     * are not Exceptions are not caught.
     */
    private static LuaValue luaFn(java.util.function.Supplier<LuaValue> fn) {
        return new ZeroArgFunction() {
            @Override public LuaValue call() {
                try { return fn.get(); } catch (LuaError e) { throw e; } catch (Exception e) { throw new LuaError("[MLua] " + e.getMessage()); }
            }
        };
    }
    /**
     * Same error handling as luaFn, but the function receives every argument, with the calling
     * table at index 1 when invoked with colon syntax.
     */
    private static LuaValue varArg(Function<Varargs, LuaValue> fn) {
        return new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                try { return fn.apply(args); } catch (LuaError e) { throw e; } catch (Exception e) { throw new LuaError("[MLua] " + e.getMessage()); }
            }
        };
    }
}
