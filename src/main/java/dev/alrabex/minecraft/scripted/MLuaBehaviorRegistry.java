/*
 * Holds the Lua callback functions that scripts register for items, blocks, entities and mob
 * effects, with one static map per event kind and each map keyed by a string. Scripts store a
 * function through a register method, and event code later fetches it through the matching getter.
 * The two sides share only these maps, so a getter returns something other than NIL only after the
 * matching registration has run. The maps are concurrent hash maps, so registration and lookup may
 * run on different threads without extra locking. Getters return LuaValue.NIL instead of null, so
 * callers test the result with isnil(), as MLuaBlockCallbackDispatcher does.
 */
package dev.alrabex.minecraft.scripted;

import dev.alrabex.core.MLuaLogger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.luaj.vm2.LuaValue;

/**
 * Static-only holder: the private constructor below means no instance is ever created, and every
 * member is reached through the class.
 */
public final class MLuaBehaviorRegistry {
    /**
     * Each map keeps at most one callback per key, and a later registration under the same key
     * replaces the earlier one. No method here removes entries, and the maps are private, so
     * entries stay until replaced. ConcurrentHashMap rejects null keys, so a null key throws
     * NullPointerException in both put and getOrDefault.
     */
    private static final ConcurrentMap<String, LuaValue> ITEM_ON_USE = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, LuaValue> ITEM_ON_USE_ON_BLOCK = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, LuaValue> ITEM_ON_INVENTORY_TICK = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, LuaValue> ITEM_ON_CRAFTED = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, LuaValue> ITEM_ON_CONSUME = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, LuaValue> ITEM_ON_ATTACK_ENTITY = new ConcurrentHashMap<>();
    /**
     * MLuaBlockCallbackDispatcher reads the place, break and step-on maps using the block id
     * string it builds in behaviorKey. Block registrations must use that same string form to be
     * found.
     */
    private static final ConcurrentMap<String, LuaValue> BLOCK_ON_RIGHT_CLICK = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, LuaValue> BLOCK_ON_PLACE = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, LuaValue> BLOCK_ON_BREAK = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, LuaValue> BLOCK_ON_STEP_ON = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, LuaValue> BLOCK_ON_ENTITY_INSIDE = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, LuaValue> BLOCK_ON_RANDOM_TICK = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, LuaValue> BLOCK_ON_NEIGHBOR_CHANGED = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, LuaValue> BLOCK_ON_REMOVE = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, LuaValue> BLOCK_ON_FALL_ON = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, LuaValue> BLOCK_ON_PROJECTILE_HIT = new ConcurrentHashMap<>();
    /**
     * Entity maps follow the same rules as the item and block maps: nil is skipped on register,
     * and NIL is returned for an unknown key.
     */
    private static final ConcurrentMap<String, LuaValue> ENTITY_ON_TICK = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, LuaValue> ENTITY_ON_HURT = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, LuaValue> ENTITY_ON_DEATH = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, LuaValue> ENTITY_ON_AI = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, LuaValue> ENTITY_ON_SPAWN = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, LuaValue> ENTITY_ON_INTERACT = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, LuaValue> ENTITY_ON_REMOVE = new ConcurrentHashMap<>();
    /**
     * Mob effect maps kept apart from the entity maps, so an effect and an entity registered under
     * the same key do not overwrite each other's onTick callback.
     */
    private static final ConcurrentMap<String, LuaValue> EFFECT_ON_TICK = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, LuaValue> EFFECT_ON_APPLIED = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, LuaValue> EFFECT_ON_ENDING = new ConcurrentHashMap<>();

    private MLuaBehaviorRegistry() {
    }

    /**
     * A nil callback is skipped, not stored, so passing nil never clears an earlier registration.
     * A null Java reference fails with NullPointerException at isnil() before the map is touched.
     */
    public static void registerItemOnUse(String key, LuaValue callback) {
        if (!callback.isnil()) {
            ITEM_ON_USE.put(key, callback);
            // Logged only after the put, at debug level, so a skipped nil registration leaves no
            // log line.
            MLuaLogger.LOGGER.debug("Registered onUse callback for item {}", key);
        }
    }

    /**
     * getOrDefault returns LuaValue.NIL for unknown keys, so callers never receive null and can
     * call isnil() directly.
     */
    public static LuaValue getItemOnUse(String key) {
        return ITEM_ON_USE.getOrDefault(key, LuaValue.NIL);
    }

    /**
     * Same skip-nil and replace-on-repeat rules as registerItemOnUse, but stored in a separate
     * map, so an item can have both a use and a use-on-block callback.
     */
    public static void registerItemOnUseOnBlock(String key, LuaValue callback) {
        if (!callback.isnil()) {
            ITEM_ON_USE_ON_BLOCK.put(key, callback);
            MLuaLogger.LOGGER.debug("Registered onUseOnBlock callback for item {}", key);
        }
    }

    public static LuaValue getItemOnUseOnBlock(String key) {
        return ITEM_ON_USE_ON_BLOCK.getOrDefault(key, LuaValue.NIL);
    }

    /**
     * Registered the same way as the other item events; the getter below returns NIL until this
     * has run for the key.
     */
    public static void registerItemOnInventoryTick(String key, LuaValue callback) {
        if (!callback.isnil()) {
            ITEM_ON_INVENTORY_TICK.put(key, callback);
            MLuaLogger.LOGGER.debug("Registered onInventoryTick callback for item {}", key);
        }
    }

    public static LuaValue getItemOnInventoryTick(String key) {
        return ITEM_ON_INVENTORY_TICK.getOrDefault(key, LuaValue.NIL);
    }

    /**
     * A second call for the same item replaces the crafted callback, and no earlier one is kept.
     */
    public static void registerItemOnCrafted(String key, LuaValue callback) {
        if (!callback.isnil()) {
            ITEM_ON_CRAFTED.put(key, callback);
            MLuaLogger.LOGGER.debug("Registered onCrafted callback for item {}", key);
        }
    }

    public static LuaValue getItemOnCrafted(String key) {
        return ITEM_ON_CRAFTED.getOrDefault(key, LuaValue.NIL);
    }

    /**
     * Right-click callbacks share the block key form but live in their own map, so they do not
     * collide with place or break callbacks for the same block.
     */
    public static void registerBlockOnRightClick(String key, LuaValue callback) {
        if (!callback.isnil()) {
            BLOCK_ON_RIGHT_CLICK.put(key, callback);
            MLuaLogger.LOGGER.debug("Registered onRightClick callback for block {}", key);
        }
    }

    public static LuaValue getBlockOnRightClick(String key) {
        return BLOCK_ON_RIGHT_CLICK.getOrDefault(key, LuaValue.NIL);
    }

    /**
     * Read by fireOnPlace, which calls the function with one table holding World, Position, Block
     * and, for a class_3222 or class_746 placer, Player.
     */
    public static void registerBlockOnPlace(String key, LuaValue callback) {
        if (!callback.isnil()) {
            BLOCK_ON_PLACE.put(key, callback);
            MLuaLogger.LOGGER.debug("Registered onPlace callback for block {}", key);
        }
    }

    /**
     * Returns NIL for blocks without an onPlace callback, which makes fireOnPlace return before
     * building a context table.
     */
    public static LuaValue getBlockOnPlace(String key) {
        return BLOCK_ON_PLACE.getOrDefault(key, LuaValue.NIL);
    }

    /**
     * Read by fireOnBreak, which passes the same context table layout as onPlace.
     */
    public static void registerBlockOnBreak(String key, LuaValue callback) {
        if (!callback.isnil()) {
            BLOCK_ON_BREAK.put(key, callback);
            MLuaLogger.LOGGER.debug("Registered onBreak callback for block {}", key);
        }
    }

    public static LuaValue getBlockOnBreak(String key) {
        return BLOCK_ON_BREAK.getOrDefault(key, LuaValue.NIL);
    }

    /**
     * Read by fireOnStepOn, whose context adds Entity when the stepping entity is a class_1309 and
     * includes Player only when it is a class_1657.
     */
    public static void registerBlockOnStepOn(String key, LuaValue callback) {
        if (!callback.isnil()) {
            BLOCK_ON_STEP_ON.put(key, callback);
            MLuaLogger.LOGGER.debug("Registered onStepOn callback for block {}", key);
        }
    }

    public static LuaValue getBlockOnStepOn(String key) {
        return BLOCK_ON_STEP_ON.getOrDefault(key, LuaValue.NIL);
    }

    public static void registerBlockOnEntityInside(String key, LuaValue callback) {
        if (!callback.isnil()) {
            BLOCK_ON_ENTITY_INSIDE.put(key, callback);
            MLuaLogger.LOGGER.debug("Registered onEntityInside callback for block {}", key);
        }
    }

    public static LuaValue getBlockOnEntityInside(String key) {
        return BLOCK_ON_ENTITY_INSIDE.getOrDefault(key, LuaValue.NIL);
    }

    public static void registerBlockOnRandomTick(String key, LuaValue callback) {
        if (!callback.isnil()) {
            BLOCK_ON_RANDOM_TICK.put(key, callback);
            MLuaLogger.LOGGER.debug("Registered onRandomTick callback for block {}", key);
        }
    }

    public static LuaValue getBlockOnRandomTick(String key) {
        return BLOCK_ON_RANDOM_TICK.getOrDefault(key, LuaValue.NIL);
    }

    public static void registerBlockOnNeighborChanged(String key, LuaValue callback) {
        if (!callback.isnil()) {
            BLOCK_ON_NEIGHBOR_CHANGED.put(key, callback);
            MLuaLogger.LOGGER.debug("Registered onNeighborChanged callback for block {}", key);
        }
    }

    public static LuaValue getBlockOnNeighborChanged(String key) {
        return BLOCK_ON_NEIGHBOR_CHANGED.getOrDefault(key, LuaValue.NIL);
    }

    /**
     * Consume callbacks are stored apart from use callbacks, so one item can carry both.
     */
    public static void registerItemOnConsume(String key, LuaValue callback) {
        if (!callback.isnil()) {
            ITEM_ON_CONSUME.put(key, callback);
            MLuaLogger.LOGGER.debug("Registered onConsume callback for item {}", key);
        }
    }

    public static LuaValue getItemOnConsume(String key) {
        return ITEM_ON_CONSUME.getOrDefault(key, LuaValue.NIL);
    }

    public static void registerItemOnAttackEntity(String key, LuaValue callback) {
        if (!callback.isnil()) {
            ITEM_ON_ATTACK_ENTITY.put(key, callback);
            MLuaLogger.LOGGER.debug("Registered onAttackEntity callback for item {}", key);
        }
    }

    public static LuaValue getItemOnAttackEntity(String key) {
        return ITEM_ON_ATTACK_ENTITY.getOrDefault(key, LuaValue.NIL);
    }

    public static void registerBlockOnRemove(String key, LuaValue callback) {
        if (!callback.isnil()) {
            BLOCK_ON_REMOVE.put(key, callback);
            MLuaLogger.LOGGER.debug("Registered onRemove callback for block {}", key);
        }
    }

    public static LuaValue getBlockOnRemove(String key) {
        return BLOCK_ON_REMOVE.getOrDefault(key, LuaValue.NIL);
    }

    public static void registerBlockOnFallOn(String key, LuaValue callback) {
        if (!callback.isnil()) {
            BLOCK_ON_FALL_ON.put(key, callback);
            MLuaLogger.LOGGER.debug("Registered onFallOn callback for block {}", key);
        }
    }

    public static LuaValue getBlockOnFallOn(String key) {
        return BLOCK_ON_FALL_ON.getOrDefault(key, LuaValue.NIL);
    }

    public static void registerBlockOnProjectileHit(String key, LuaValue callback) {
        if (!callback.isnil()) {
            BLOCK_ON_PROJECTILE_HIT.put(key, callback);
            MLuaLogger.LOGGER.debug("Registered onProjectileHit callback for block {}", key);
        }
    }

    public static LuaValue getBlockOnProjectileHit(String key) {
        return BLOCK_ON_PROJECTILE_HIT.getOrDefault(key, LuaValue.NIL);
    }

    public static void registerEntityOnTick(String key, LuaValue callback) {
        if (!callback.isnil()) {
            ENTITY_ON_TICK.put(key, callback);
            MLuaLogger.LOGGER.debug("Registered onTick callback for entity {}", key);
        }
    }

    public static LuaValue getEntityOnTick(String key) {
        return ENTITY_ON_TICK.getOrDefault(key, LuaValue.NIL);
    }

    public static void registerEntityOnHurt(String key, LuaValue callback) {
        if (!callback.isnil()) {
            ENTITY_ON_HURT.put(key, callback);
            MLuaLogger.LOGGER.debug("Registered onHurt callback for entity {}", key);
        }
    }

    public static LuaValue getEntityOnHurt(String key) {
        return ENTITY_ON_HURT.getOrDefault(key, LuaValue.NIL);
    }

    public static void registerEntityOnDeath(String key, LuaValue callback) {
        if (!callback.isnil()) {
            ENTITY_ON_DEATH.put(key, callback);
            MLuaLogger.LOGGER.debug("Registered onDeath callback for entity {}", key);
        }
    }

    public static LuaValue getEntityOnDeath(String key) {
        return ENTITY_ON_DEATH.getOrDefault(key, LuaValue.NIL);
    }

    /**
     * Stored in ENTITY_ON_AI and read back only through getEntityAI, not an onAI-named getter; the
     * log line says "AI" accordingly.
     */
    public static void registerEntityAI(String key, LuaValue callback) {
        if (!callback.isnil()) {
            ENTITY_ON_AI.put(key, callback);
            MLuaLogger.LOGGER.debug("Registered AI callback for entity {}", key);
        }
    }

    public static LuaValue getEntityAI(String key) {
        return ENTITY_ON_AI.getOrDefault(key, LuaValue.NIL);
    }

    public static void registerEntityOnSpawn(String key, LuaValue callback) {
        if (!callback.isnil()) {
            ENTITY_ON_SPAWN.put(key, callback);
            MLuaLogger.LOGGER.debug("Registered onSpawn callback for entity {}", key);
        }
    }

    public static LuaValue getEntityOnSpawn(String key) {
        return ENTITY_ON_SPAWN.getOrDefault(key, LuaValue.NIL);
    }

    public static void registerEntityOnInteract(String key, LuaValue callback) {
        if (!callback.isnil()) {
            ENTITY_ON_INTERACT.put(key, callback);
            MLuaLogger.LOGGER.debug("Registered onInteract callback for entity {}", key);
        }
    }

    public static LuaValue getEntityOnInteract(String key) {
        return ENTITY_ON_INTERACT.getOrDefault(key, LuaValue.NIL);
    }

    public static void registerEntityOnRemove(String key, LuaValue callback) {
        if (!callback.isnil()) {
            ENTITY_ON_REMOVE.put(key, callback);
            MLuaLogger.LOGGER.debug("Registered onRemove callback for entity {}", key);
        }
    }

    public static LuaValue getEntityOnRemove(String key) {
        return ENTITY_ON_REMOVE.getOrDefault(key, LuaValue.NIL);
    }

    /**
     * The log wording "mob effect" tells these entries apart from entity onTick registrations,
     * which otherwise log the same callback name.
     */
    public static void registerEffectOnTick(String key, LuaValue callback) {
        if (!callback.isnil()) {
            EFFECT_ON_TICK.put(key, callback);
            MLuaLogger.LOGGER.debug("Registered onTick callback for mob effect {}", key);
        }
    }

    public static LuaValue getEffectOnTick(String key) {
        return EFFECT_ON_TICK.getOrDefault(key, LuaValue.NIL);
    }

    public static void registerEffectOnApplied(String key, LuaValue callback) {
        if (!callback.isnil()) {
            EFFECT_ON_APPLIED.put(key, callback);
            MLuaLogger.LOGGER.debug("Registered onApplied callback for mob effect {}", key);
        }
    }

    public static LuaValue getEffectOnApplied(String key) {
        return EFFECT_ON_APPLIED.getOrDefault(key, LuaValue.NIL);
    }

    public static void registerEffectOnEnding(String key, LuaValue callback) {
        if (!callback.isnil()) {
            EFFECT_ON_ENDING.put(key, callback);
            MLuaLogger.LOGGER.debug("Registered onEnding callback for mob effect {}", key);
        }
    }

    public static LuaValue getEffectOnEnding(String key) {
        return EFFECT_ON_ENDING.getOrDefault(key, LuaValue.NIL);
    }
}
