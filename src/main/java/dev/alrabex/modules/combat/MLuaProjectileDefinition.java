/*
 * Holds named projectile templates registered from Lua and spawns scripted projectiles from them.
 * register reads a property table into an immutable ProjectileDef. createTypeLuaTable exposes a
 * template as a Lua table with a Fire method. Fire resolves owner, position, direction and
 * per-shot overrides against the template before spawning the entity. The definition map is static
 * and shared, and Fire rereads the current entry by name on every shot.
 */
package dev.alrabex.modules.combat;

import dev.alrabex.core.MLuaLogger;
import dev.alrabex.minecraft.scripted.MLuaScriptedProjectile;
import dev.alrabex.minecraft.scripted.MLuaScriptedProjectileType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_243;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public class MLuaProjectileDefinition {

    /**
     * Callback fields hold whatever Lua values were supplied, nil included, and are handed to the
     * projectile's init as they stand.
     */
    public record ProjectileDef(
        double speed,
        double damage,
        boolean gravity,
        boolean piercing,
        double maxDistance,
        int maxTicks,
        float size,
        String damageSource,
        int fireTicks,
        double knockback,
        LuaValue onHitEntity,
        LuaValue onHitBlock,
        LuaValue onExpired,
        LuaValue onTick
    ) {}

    private static final Map<String, ProjectileDef> DEFINITIONS = new ConcurrentHashMap<>();

    private MLuaProjectileDefinition() {}

    public static void register(String name, LuaTable props) {
        // Unlike damage sources, projectile names can't be redefined; a second register with the
        // same name raises a Lua error and leaves the first in place.
        if (DEFINITIONS.containsKey(name)) {
            throw new LuaError("[MLua] Projectile '" + name + "' is already registered");
        }

        // Missing keys fall back to these defaults; an empty table gives speed 60, damage 10, max
        // distance 200, max ticks 200 and size 0.25.
        double speed = props.get("Speed").optdouble(60.0);
        double damage = props.get("Damage").optdouble(10.0);
        boolean gravity = props.get("Gravity").optboolean(false);
        boolean piercing = props.get("Piercing").optboolean(false);
        double maxDistance = props.get("MaxDistance").optdouble(200.0);
        int maxTicks = props.get("MaxTicks").optint(200);
        float size = (float) props.get("Size").optdouble(0.25);
        String damageSource = props.get("DamageSource").optjstring("generic");
        int fireTicks = props.get("FireTicks").optint(0);
        double knockback = props.get("Knockback").optdouble(0.0);

        LuaValue onHitEntity = props.get("OnHitEntity");
        LuaValue onHitBlock = props.get("OnHitBlock");
        LuaValue onExpired = props.get("OnExpired");
        LuaValue onTick = props.get("OnTick");

        DEFINITIONS.put(name, new ProjectileDef(
            speed, damage, gravity, piercing, maxDistance, maxTicks, size,
            damageSource, fireTicks, knockback,
            onHitEntity.isnil() ? LuaValue.NIL : onHitEntity,
            onHitBlock.isnil() ? LuaValue.NIL : onHitBlock,
            onExpired.isnil() ? LuaValue.NIL : onExpired,
            onTick.isnil() ? LuaValue.NIL : onTick
        ));

        MLuaLogger.LOGGER.info("Registered projectile '{}'", name);
    }

    public static ProjectileDef get(String name) {
        return DEFINITIONS.get(name);
    }

    public static boolean exists(String name) {
        return DEFINITIONS.containsKey(name);
    }

    public static LuaTable createTypeLuaTable(String name) {
        ProjectileDef def = DEFINITIONS.get(name);
        if (def == null) {
            throw new LuaError("[MLua] Unknown projectile type: " + name);
        }

        // Values copied here are for reading only: editing them in Lua changes nothing, since Fire
        // takes every setting from the stored definition and the config.
        LuaTable typeTable = new LuaTable();
        typeTable.set("__type", "ProjectileType");
        typeTable.set("__side", "Server");
        typeTable.set("Name", name);
        typeTable.set("Speed", def.speed());
        typeTable.set("Damage", def.damage());
        typeTable.set("Gravity", LuaValue.valueOf(def.gravity()));
        typeTable.set("Piercing", LuaValue.valueOf(def.piercing()));
        typeTable.set("MaxDistance", def.maxDistance());
        typeTable.set("Size", def.size());
        typeTable.set("DamageSource", def.damageSource());
        typeTable.set("FireTicks", def.fireTicks());
        typeTable.set("Knockback", def.knockback());

        typeTable.set("Fire", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // Called as Type:Fire(config), so arg 1 is the type table; its Name is reread, so
                // Fire follows whichever definition that name maps to at call time.
                LuaValue self = args.arg(1);
                String typeName = self.get("Name").optjstring(null);
                if (typeName == null) {
                    throw new LuaError("[MLua] Fire called on invalid projectile type table (missing Name)");
                }
                LuaTable config = args.arg(2).checktable();
                return fireProjectile(typeName, config);
            }
        });

        return typeTable;
    }

    /**
     * Returns a Lua handle for the spawned projectile, or true if a non-Lua exception occurs;
     * script mistakes surface as Lua errors.
     */
    private static LuaValue fireProjectile(String typeName, LuaTable config) {
        try {
            ProjectileDef def = DEFINITIONS.get(typeName);
            if (def == null) {
                throw new LuaError("[MLua] Unknown projectile type: " + typeName);
            }

            // Get Owner entity
            LuaValue ownerVal = config.get("Owner");
            if (!ownerVal.istable()) {
                throw new LuaError("[MLua] Fire requires an Owner entity");
            }
            // The owner must be a Lua entity table whose __entity field holds the entity as
            // userdata; anything else is a Lua error.
            LuaValue entityVal = ownerVal.checktable().get("__entity");
            if (!entityVal.isuserdata(class_1297.class)) {
                throw new LuaError("[MLua] Fire requires a valid Owner entity");
            }
            class_1297 owner = (class_1297) entityVal.checkuserdata(class_1297.class);

            class_1937 level = owner.method_37908();
            // When the owner's level reports field_9236 the call is refused, so projectiles are
            // spawned only in levels where that flag is false.
            if (level.field_9236) {
                throw new LuaError("[MLua] FireProjectile must be called on the server");
            }

            // Resolve spawn position
            double ox = optVector(config, "Position", "X", owner.method_23317());
            double oy = optVector(config, "Position", "Y", owner.method_23318() + 1.0);
            double oz = optVector(config, "Position", "Z", owner.method_23321());

            // Resolve direction
            LuaValue dirVal = config.get("Direction");
            class_243 dir;
            // A direction table is used only if its X is a number; Y and Z are then required, so
            // {X = 1} alone raises a Lua error. Otherwise the owner's method_5720 value is used.
            if (dirVal.istable() && dirVal.checktable().get("X").isnumber()) {
                LuaTable dirT = dirVal.checktable();
                dir = new class_243(dirT.get("X").checkdouble(), dirT.get("Y").checkdouble(), dirT.get("Z").checkdouble()).method_1029();
            } else {
                dir = owner.method_5720();
            }

            // Resolve config overrides with type defaults
            double speed = config.get("Speed").optdouble(def.speed());
            double damage = config.get("Damage").optdouble(def.damage());
            boolean gravity = config.get("Gravity").optboolean(def.gravity());
            boolean piercing = config.get("Piercing").optboolean(def.piercing());
            double maxDistance = config.get("MaxDistance").optdouble(def.maxDistance());
            int maxTicks = config.get("MaxTicks").optint(def.maxTicks());
            float size = (float) config.get("Size").optdouble(def.size());
            String damageSource = config.get("DamageSource").optjstring(def.damageSource());
            int fireTicks = config.get("FireTicks").optint(def.fireTicks());
            double knockback = config.get("Knockback").optdouble(def.knockback());

            // A callback given in config replaces the template's for this shot only; nil keeps the
            // template's.
            LuaValue onHitEntity = config.get("OnHitEntity").isnil() ? def.onHitEntity() : config.get("OnHitEntity");
            LuaValue onHitBlock = config.get("OnHitBlock").isnil() ? def.onHitBlock() : config.get("OnHitBlock");
            LuaValue onExpired = config.get("OnExpired").isnil() ? def.onExpired() : config.get("OnExpired");
            LuaValue onTick = config.get("OnTick").isnil() ? def.onTick() : config.get("OnTick");

            // The entity type is fetched per shot and may be null; firing then raises a Lua error
            // instead of spawning.
            class_1299<MLuaScriptedProjectile> projType = MLuaScriptedProjectileType.get();
            if (projType == null) {
                throw new LuaError("[MLua] Projectile entity type not yet registered");
            }

            MLuaScriptedProjectile projectile = new MLuaScriptedProjectile(projType, level);
            projectile.method_5814(ox, oy, oz);
            projectile.init(dir, speed, damage, gravity, piercing, maxDistance, maxTicks,
                size, owner, damageSource, fireTicks, knockback,
                onHitEntity, onHitBlock, onExpired, onTick);

            level.method_8649(projectile);

            // The projectile is already in the level here, so a wrapper failure leaves it spawned
            // and returns true instead of a handle.
            try {
                return projectile.toLuaHandle(false);
            } catch (Exception e) {
                MLuaLogger.LOGGER.error("Failed to build Lua wrapper for projectile '{}'", typeName, e);
                return LuaValue.TRUE;
            }
        } catch (LuaError e) {
            throw e;
        } catch (Exception e) {
            MLuaLogger.LOGGER.error("Failed to fire projectile '{}'", typeName, e);
            return LuaValue.TRUE;
        }
    }

    /**
     * Reads table[tableKey][field] as a number, using fallback when the inner table is absent or
     * the field is not a number.
     */
    private static double optVector(LuaTable table, String tableKey, String field, double fallback) {
        LuaValue inner = table.get(tableKey);
        if (inner.istable()) {
            LuaValue val = inner.checktable().get(field);
            return val.isnumber() ? val.todouble() : fallback;
        }
        return fallback;
    }
}
