/*
 * Runs a script-driven projectile. `init` stores the flight settings and the Lua callbacks. On
 * each tick the tick override moves the projectile along `direction` at `speed`, traces blocks and
 * living entities on that step, and ends the projectile on a hit, a timeout or a distance limit.
 * The four fire* helpers build a context table around a live handle from `toLuaHandle` and invoke
 * the script callback, logging any exception so the projectile keeps flying. The handle's closures
 * write straight into `damage`, `direction` and `speed`, so scripts can change behaviour
 * mid-flight. State survives through the NBT read/write pair, and `resolveOwner` restores the
 * owner lazily after a load.
 */
package dev.alrabex.minecraft.scripted;

import dev.alrabex.core.MLuaLogger;
import dev.alrabex.math.MLuaVector;
import dev.alrabex.mc.impl.entity.MCServerPlayerImpl;
import dev.alrabex.modules.combat.Service.MLuaCombatService;
import dev.alrabex.modules.players.Class.MLuaEntityWrapper;
import dev.alrabex.modules.players.Class.MLuaPlayerWrapper;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1675;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2604;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3222;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_4048;
import net.minecraft.class_4050;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.ZeroArgFunction;

/**
 * Lua-defined projectile entity.
 *
 * <p>Scripts control projectile behavior via callbacks:
 * {@code onHitEntity}, {@code onHitBlock}, {@code onExpired}, and {@code onTick}.</p>
 *
 * <p>Projectile movement uses custom velocity:
 * - {@code direction} is a normalized {@link class_243} unit vector
 * - {@code speed} is meters per second</p>
 */
public class MLuaScriptedProjectile extends class_1297
{
    /**
     * Synced float slot registered for this class. `method_5693` gives it a default of 0 and
     * `init` writes the configured damage into it.
     */
    private static final class_2940<Float> DATA_DAMAGE =
            class_2945.method_12791(MLuaScriptedProjectile.class, class_2943.field_13320);

    /**
     * Unit vector of travel. It is null until `init` or an NBT load sets it, in which case the
     * tick derives it from the current motion.
     */
    private class_243 direction;
    private double speed;
    private double damage;
    private boolean gravity;
    private boolean piercing;
    /**
     * Stored squared so the tick can compare it against a squared distance without a square root.
     * The default of `Double.MAX_VALUE` means the distance limit never triggers.
     */
    private double maxDistanceSqr;
    private int maxTicks;
    private float projectileSize = 0.25f;

    private class_243 origin;
    private int ticksAlive;
    /**
     * The owner's identity is kept as a UUID string plus a numeric id, and both are persisted. The
     * UUID keeps the owner out of the entity hit filter and lets `resolveOwner` reject an id that
     * now belongs to a different entity.
     */
    private String ownerUUID;
    private int ownerEntityId;
    private String damageSourceName;
    private int fireTicks;
    private double knockback;
    /**
     * Cached owner reference that is not written to NBT, so it is null after a load until
     * `resolveOwner` refills it.
     */
    private net.minecraft.class_1297 ownerEntity;

    /**
     * Each callback holds `LuaValue.NIL` when unset, never Java null, so every check uses
     * `isnil()`.
     */
    private LuaValue onHitEntityCallback;
    private LuaValue onHitBlockCallback;
    private LuaValue onExpiredCallback;
    private LuaValue onTickCallback;

    /**
     * Set only by `destroy()`. It makes the tick return early, so no callback fires after a script
     * destroys the projectile.
     */
    private boolean destroyed;

    public MLuaScriptedProjectile(class_1299<? extends MLuaScriptedProjectile> type, class_1937 level)
    {
        super(type, level);
        this.damage = 0.0;
        this.speed = 0.0;
        this.gravity = false;
        this.piercing = false;
        this.maxDistanceSqr = Double.MAX_VALUE;
        this.maxTicks = 200;
        this.ticksAlive = 0;
        this.destroyed = false;
        this.ownerEntityId = -1;
        this.damageSourceName = "generic";
        this.onHitEntityCallback = LuaValue.NIL;
        this.onHitBlockCallback = LuaValue.NIL;
        this.onExpiredCallback = LuaValue.NIL;
        this.onTickCallback = LuaValue.NIL;
    }

    /**
     * Called after entity construction to configure properties from Lua.
     */
    public void init(class_243 dir, double speed, double damage, boolean gravity,
                     boolean piercing, double maxDistance, int maxTicks, float size,
                     net.minecraft.class_1297 owner, String damageSourceName, int fireTicks,
                     double knockback, LuaValue onHitEntity, LuaValue onHitBlock,
                     LuaValue onExpired, LuaValue onTick)
    {
        // A null or near-zero input (squared length at most 1e-8) falls back to
        // `class_243.field_1353` instead of being normalized.
        this.direction = dir != null && dir.method_1027() > 1.0E-8
                ? dir.method_1029()
                : class_243.field_1353;
        this.speed = speed;
        this.damage = damage;
        this.gravity = gravity;
        this.piercing = piercing;
        // Example: a `maxDistance` of 30 becomes 900. A negative value squares to the same
        // positive limit.
        this.maxDistanceSqr = maxDistance * maxDistance;
        this.maxTicks = maxTicks;
        this.projectileSize = size;
        this.ownerEntity = owner;
        this.ownerEntityId = owner != null ? owner.method_5628() : -1;
        this.ownerUUID = owner != null ? owner.method_5667().toString() : null;
        // Null or blank names fall back to "generic", the same default the constructor sets.
        this.damageSourceName = damageSourceName != null && !damageSourceName.isBlank() ? damageSourceName : "generic";
        this.fireTicks = fireTicks;
        this.knockback = knockback;
        this.onHitEntityCallback = onHitEntity != null && !onHitEntity.isnil() ? onHitEntity : LuaValue.NIL;
        this.onHitBlockCallback = onHitBlock != null && !onHitBlock.isnil() ? onHitBlock : LuaValue.NIL;
        this.onExpiredCallback = onExpired != null && !onExpired.isnil() ? onExpired : LuaValue.NIL;
        this.onTickCallback = onTick != null && !onTick.isnil() ? onTick : LuaValue.NIL;

        this.ticksAlive = 0;
        this.destroyed = false;

        // The origin is the entity's position at the moment `init` runs. The entity must already
        // be placed by then, or distance is measured from wherever it stood.
        this.origin = this.method_19538();

        // Set initial velocity
        this.method_18799(this.direction.method_1021(this.speed * 0.05));
        this.field_6011.method_12778(DATA_DAMAGE, (float) damage);
    }

    @Override
    protected void method_5693()
    {
        this.field_6011.method_12784(DATA_DAMAGE, 0.0f);
    }

    @Override
    protected void method_5749(class_2487 tag)
    {
        // The direction is read back without renormalizing, and `ownerEntity` stays null. The
        // owner is recovered by id and UUID on first use.
        damage = tag.method_10574("Damage");
        speed = tag.method_10574("Speed");
        gravity = tag.method_10577("Gravity");
        piercing = tag.method_10577("Piercing");
        maxDistanceSqr = tag.method_10574("MaxDistanceSqr");
        maxTicks = tag.method_10550("MaxTicks");
        ticksAlive = tag.method_10550("TicksAlive");
        projectileSize = tag.method_10583("Size");
        ownerUUID = tag.method_10545("OwnerUUID") ? tag.method_10558("OwnerUUID") : null;
        ownerEntityId = tag.method_10550("OwnerEntityId");
        damageSourceName = tag.method_10545("DamageSource") ? tag.method_10558("DamageSource") : "generic";
        fireTicks = tag.method_10550("FireTicks");
        knockback = tag.method_10574("Knockback");

        double dx = tag.method_10574("DirX");
        double dy = tag.method_10574("DirY");
        double dz = tag.method_10574("DirZ");
        direction = new class_243(dx, dy, dz);

        double ox = tag.method_10574("OriginX");
        double oy = tag.method_10574("OriginY");
        double oz = tag.method_10574("OriginZ");
        origin = new class_243(ox, oy, oz);
    }

    @Override
    protected void method_5652(class_2487 tag)
    {
        // Every scalar setting is written unconditionally. `OwnerUUID`, direction and origin are
        // written only when non-null.
        tag.method_10549("Damage", damage);
        tag.method_10549("Speed", speed);
        tag.method_10556("Gravity", gravity);
        tag.method_10556("Piercing", piercing);
        tag.method_10549("MaxDistanceSqr", maxDistanceSqr);
        tag.method_10569("MaxTicks", maxTicks);
        tag.method_10569("TicksAlive", ticksAlive);
        tag.method_10548("Size", projectileSize);
        if (ownerUUID != null) tag.method_10582("OwnerUUID", ownerUUID);
        tag.method_10569("OwnerEntityId", ownerEntityId);
        tag.method_10582("DamageSource", damageSourceName);
        tag.method_10569("FireTicks", fireTicks);
        tag.method_10549("Knockback", knockback);
        if (direction != null)
        {
            tag.method_10549("DirX", direction.field_1352);
            tag.method_10549("DirY", direction.field_1351);
            tag.method_10549("DirZ", direction.field_1350);
        }
        if (origin != null)
        {
            tag.method_10549("OriginX", origin.field_1352);
            tag.method_10549("OriginY", origin.field_1351);
            tag.method_10549("OriginZ", origin.field_1350);
        }
    }

    @Override
    public void method_5773()
    {
        // `super` runs first. The projectile then stops processing if it was destroyed or is no
        // longer alive.
        super.method_5773();
        if (destroyed || !this.method_5805()) return;

        // Ensure direction is initialized
        if (direction == null)
        {
            // Covers a projectile that never went through `init`: the direction comes from its
            // current motion (or `field_1353` if it is not moving), and the origin from its
            // current position.
            class_243 delta = this.method_18798();
            if (delta.method_1027() > 1.0E-8)
            {
                direction = delta.method_1029();
            }
            else
            {
                direction = class_243.field_1353;
            }
        }
        if (origin == null)
        {
            origin = this.method_19538();
        }

        // Incremented before `onTick` fires, so the first callback sees a Tick of 1.
        ticksAlive++;

        // Fire onTick callback
        if (!onTickCallback.isnil()) fireTick();

        // Check max ticks
        if (ticksAlive > maxTicks)
        {
            // The check uses `>`, so with `maxTicks` at 200 the projectile moves on ticks 1 to 200
            // and expires on tick 201. `onTick` still fires on that last tick, before `onExpired`.
            fireExpired();
            this.method_31472();
            return;
        }

        // Check max distance
        class_243 currentPos = this.method_19538();
        // Compares the squared distance from the origin with `maxDistanceSqr`. The position
        // checked is the one before this tick's move, so a step can carry the projectile past the
        // limit once.
        if (origin != null && currentPos.method_1025(origin) > maxDistanceSqr)
        {
            fireExpired();
            this.method_31472();
            return;
        }

        // Velocity is rebuilt from `direction` and `speed` on every tick. Any motion set by other
        // means is replaced; `SetVelocity` stays consistent because it also updates `direction`
        // and `speed`.
        class_243 velocity = direction.method_1021(speed * 0.05);

        if (gravity)
        {
            // Gravity bends `direction` while the step length stays `speed`. Example: direction
            // (1,0,0) at speed 20 gives (1,-0.049,0), which renormalizes to about
            // (0.9988,-0.0489,0) for the next tick.
            velocity = velocity.method_1031(0, -0.049, 0);
            if (velocity.method_1027() > 1.0E-8)
            {
                direction = velocity.method_1029();
            }
        }

        class_243 newPos = currentPos.method_1019(velocity);
        this.method_18799(velocity);

        // Box swept along this tick's velocity and grown by 0.1 on each side, used as the search
        // area for entities.
        class_238 moveBox = this.method_5829().method_18804(velocity).method_1014(0.1);

        class_1937 level = this.method_37908();

        // prevent moving into blocks.
        class_3965 blockHit = level.method_17742(new class_3959(
                currentPos, newPos, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, this));
        // On any trace result other than `field_1333`, `newPos` is clamped to the hit point, so
        // the entity search below covers only the segment up to the block. Piercing projectiles
        // fire `onHitBlock` here and keep going; non-piercing ones wait until after the entity
        // check.
        if (blockHit.method_17783() != class_239.class_240.field_1333)
        {
            newPos = blockHit.method_17784();
            if (piercing)
            {
                fireHitBlock(blockHit);
            }
        }

        // Target living entities only.
        class_3966 entityHit = class_1675.method_18077(
                level, this, currentPos, newPos, moveBox, e ->
                {
                    // Skips entities that are not alive, the owner (matched by UUID), and anything
                    // that is not a `class_1309`.
                    if (!e.method_5805())
                    {
                        return false;
                    }
                    if (ownerUUID != null && e.method_5667().toString().equals(ownerUUID)) return false;
                    return e instanceof class_1309;
                });
        if (entityHit != null)
        {
            // On an entity hit, `newPos` moves to the hit point. A non-piercing projectile is
            // removed right here, so `onHitBlock` does not fire even if a block was also traced
            // this tick.
            if (entityHit.method_17782() instanceof class_1309 target)
            {
                newPos = entityHit.method_17784();
                fireHitEntity(target, newPos);
                if (!piercing)
                {
                    this.method_31472();
                    return;
                }
            }
        }
        // A non-piercing projectile that reached a block fires `onHitBlock` and is removed without
        // moving to the hit point.
        if (!piercing && blockHit.method_17783() != class_239.class_240.field_1333)
        {
            fireHitBlock(blockHit);
            this.method_31472();
            return;
        }

        // Update position
        this.method_5814(newPos.field_1352, newPos.field_1351, newPos.field_1350);
        this.method_18799(velocity);
        this.field_6007 = true;
    }

    //  Callback firing

    private void fireHitEntity(class_1309 target, class_243 hitPos)
    {
        // The script runs before damage is applied. Because the handle's `SetDamage` writes
        // straight into the `damage` field, a callback can change the amount dealt just below.
        if (!onHitEntityCallback.isnil())
        {
            try
            {
                LuaTable ctx = new LuaTable();
                ctx.set("Projectile", toLuaHandle(false));
                ctx.set("Entity", MLuaEntityWrapper.entityTable(target));
                ctx.set("Position", MLuaVector.vector3(hitPos.field_1352, hitPos.field_1351, hitPos.field_1350));
                ctx.set("Damage", damage);
                onHitEntityCallback.invoke(ctx);
            }
            catch (Exception e)
            {
                MLuaLogger.LOGGER.error("MLua projectile onHitEntity callback failed: {}", e.getMessage());
            }
        }

        // Damage, fire and knockback are skipped when the level's `field_9236` flag is set. Fire
        // is applied only for positive `fireTicks`. Knockback is applied only for a positive
        // `knockback`, and it is given the negated x and z of `direction`.
        if (!this.method_37908().field_9236)
        {
            net.minecraft.class_1297 owner = resolveOwner();
            // `owner` may be null if the owner cannot be resolved.
            class_1282 source = MLuaCombatService.createDamageSource(target, damageSourceName, owner);
            target.method_5643(source, (float) damage);
            if (fireTicks > 0)
            {
                target.method_5639(fireTicks);
            }
            if (knockback > 0 && direction != null)
            {
                target.method_6005(knockback, -direction.field_1352, -direction.field_1350);
            }
        }
    }

    /**
     * Reached from two places in the tick: at once for piercing projectiles, and just before
     * removal for non-piercing ones. Block hits never deal damage.
     */
    private void fireHitBlock(class_3965 hit)
    {
        if (!onHitBlockCallback.isnil())
        {
            try
            {
                LuaTable ctx = new LuaTable();
                ctx.set("Projectile", toLuaHandle(false));
                class_243 pos = hit.method_17784();
                ctx.set("Position", MLuaVector.vector3(pos.field_1352, pos.field_1351, pos.field_1350));
                // The integer coordinates of the struck block, as opposed to `Position`, which is
                // the exact hit point.
                ctx.set("BlockX", hit.method_17777().method_10263());
                ctx.set("BlockY", hit.method_17777().method_10264());
                ctx.set("BlockZ", hit.method_17777().method_10260());
                ctx.set("Face", hit.method_17780().method_10151());
                onHitBlockCallback.invoke(ctx);
            }
            catch (Exception e)
            {
                MLuaLogger.LOGGER.error("MLua projectile onHitBlock callback failed: {}", e.getMessage());
            }
        }
    }

    private void fireExpired()
    {
        if (!onExpiredCallback.isnil())
        {
            try
            {
                LuaTable ctx = new LuaTable();
                ctx.set("Projectile", toLuaHandle(false));
                onExpiredCallback.invoke(ctx);
            }
            catch (Exception e)
            {
                MLuaLogger.LOGGER.error("MLua projectile onExpired callback failed: {}", e.getMessage());
            }
        }
    }

    /**
     * Unlike the other helpers, this one has no nil check of its own; the tick does that check
     * before calling it.
     */
    private void fireTick()
    {
        try
        {
            LuaTable ctx = new LuaTable();
            ctx.set("Projectile", toLuaHandle(false));
            ctx.set("Tick", ticksAlive);
            onTickCallback.invoke(ctx);
        }
        catch (Exception e)
        {
            MLuaLogger.LOGGER.error("MLua projectile onTick callback failed: {}", e.getMessage());
        }
    }

    /** Mark projectile as destroying. */
    public void destroy()
    {
        // The flag is set before removal so any tick that still runs for this entity returns
        // immediately.
        this.destroyed = true;
        this.method_31472();
    }

    @Override
    public class_2596<class_2602> method_18002()
    {
        return (class_2596<class_2602>) new class_2604(this);
    }

    @Override
    public class_4048 method_18377(class_4050 pose)
    {
        // Size comes from `projectileSize`, so a size given to `init` overrides the 0.25 by 0.25
        // set when the type is built.
        return class_4048.method_18384(projectileSize, projectileSize);
    }

    @Override
    public boolean method_5863()
    {
        return false;
    }

    @Override
    public boolean method_5810()
    {
        return false;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount)
    {
        // This is the same method `fireHitEntity` calls to damage its targets. Returning false
        // here means no damage source affects the projectile.
        return false;
    }

    /**
     * Lua accessor table for this projectile.
     */
    public LuaTable toLua()
    {
        // The public handle includes `Owner`; the callback contexts use `toLuaHandle(false)`
        // instead.
        return toLuaHandle(true);
    }

    /**
     * Builds a new table on every call. `Position`, `Direction`, `Velocity` and the numeric fields
     * are values taken at build time. `Destroy`, `GetPosition` and the setters are closures over
     * this projectile and act on its live state.
     */
    public LuaTable toLuaHandle(boolean includeOwner)
    {
        LuaTable table = new LuaTable();
        table.set("__type", "Projectile");
        table.set("__side", "Server");
        class_243 pos = this.method_19538();
        table.set("Position", MLuaVector.vector3(pos.field_1352, pos.field_1351, pos.field_1350));
        if (direction != null)
        {
            table.set("Direction", MLuaVector.vector3(direction.field_1352, direction.field_1351, direction.field_1350));
        }
        table.set("Velocity", MLuaVector.vector3(
                this.method_18798().field_1352, this.method_18798().field_1351, this.method_18798().field_1350));
        table.set("Speed", speed);
        table.set("Damage", damage);
        table.set("DamageSource", damageSourceName);
        table.set("FireTicks", fireTicks);
        table.set("Knockback", knockback);
        table.set("Tick", ticksAlive);
        if (includeOwner)
        {
            // Players get a player table and other `class_1309` owners an entity table; any other
            // owner adds no `Owner` key. If wrapping fails, the error is logged and the table is
            // returned without `Owner`.
            try
            {
                net.minecraft.class_1297 owner = resolveOwner();
                if (owner instanceof class_3222 player)
                {
                    table.set("Owner", MLuaPlayerWrapper.playerTable(
                            MCServerPlayerImpl.fromReal(player)));
                }
                else if (owner instanceof class_1309 living)
                {
                    table.set("Owner", MLuaEntityWrapper.entityTable(living));
                }
            }
            catch (Exception exception)
            {
                MLuaLogger.LOGGER.error("Failed to attach projectile owner wrapper", exception);
            }
        }

        table.set("Destroy", new ZeroArgFunction()
        {
            @Override
            public LuaValue call()
            {
                destroy();
                return LuaValue.NONE;
            }
        });

        table.set("GetPosition", new ZeroArgFunction()
        {
            @Override
            public LuaValue call()
            {
                class_243 p = MLuaScriptedProjectile.this.method_19538();
                return MLuaVector.vector3(p.field_1352, p.field_1351, p.field_1350);
            }
        });

        table.set("SetDamage", new OneArgFunction()
        {
            @Override
            public LuaValue call(LuaValue arg)
            {
                // `checkdouble` raises a Lua error for non-numbers. Inside a callback, the fire*
                // helper catches that error and logs it.
                damage = arg.checkdouble();
                return LuaValue.NONE;
            }
        });

        table.set("SetDirection", new OneArgFunction()
        {
            @Override
            public LuaValue call(LuaValue arg)
            {
                LuaTable vector = arg.checktable();
                // The vector is normalized so that `speed` alone sets the step length on later
                // ticks.
                direction = new class_243(
                        vector.get("X").checkdouble(),
                        vector.get("Y").checkdouble(),
                        vector.get("Z").checkdouble()
                ).method_1029();
                return LuaValue.NONE;
            }
        });

        table.set("SetVelocity", new OneArgFunction()
        {
            @Override
            public LuaValue call(LuaValue arg)
            {
                LuaTable vector = arg.checktable();
                class_243 velocity = new class_243(
                        vector.get("X").checkdouble(),
                        vector.get("Y").checkdouble(),
                        vector.get("Z").checkdouble()
                );
                // Reverses the tick's conversion: speed is the vector length divided by 0.05. For
                // example, a per-tick length of 1.5 gives a speed of 30. A near-zero vector leaves
                // `direction` at `field_1353`.
                MLuaScriptedProjectile.this.method_18799(velocity);
                speed = velocity.method_1033() / 0.05;
                direction = velocity.method_1027() > 1.0E-8 ? velocity.method_1029() : class_243.field_1353;
                return LuaValue.NONE;
            }
        });

        return table;
    }

    /**
     * Prefers the cached reference while it is alive. Otherwise it looks up the id in the current
     * world and caches the result. Returns null when the id is below 0 or the lookup finds
     * nothing or an entity whose UUID differs from the stored owner UUID.
     */
    private net.minecraft.class_1297 resolveOwner()
    {
        if (ownerEntity != null && ownerEntity.method_5805())
        {
            return ownerEntity;
        }
        if (ownerEntityId >= 0)
        {
            net.minecraft.class_1297 resolved = this.method_37908().method_8469(ownerEntityId);
            // A null stored UUID accepts whatever entity is found under the id.
            if (resolved != null && (ownerUUID == null || ownerUUID.equals(resolved.method_5667().toString())))
            {
                ownerEntity = resolved;
                return resolved;
            }
        }
        return null;
    }
}
