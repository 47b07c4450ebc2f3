/*
 * Runs the Lua place, break and step-on callbacks registered for the block at a position. Each
 * fire method returns at once when level.field_9236 is set. Otherwise it derives the block's id
 * string as the registry key, drops repeats within one game tick through isDuplicate, fetches the
 * callback from MLuaBehaviorRegistry, and invokes it with a context table from baseContext.
 * Callback errors are caught and logged, so a failing script does not stop the event that
 * triggered it.
 */
package dev.alrabex.minecraft.scripted;

import dev.alrabex.core.MLuaLogger;
import dev.alrabex.mc.impl.entity.MCLocalPlayerImpl;
import dev.alrabex.mc.impl.entity.MCServerPlayerImpl;
import dev.alrabex.minecraft.binding.MLuaBlockWrapper;
import dev.alrabex.modules.players.Class.MLuaEntityWrapper;
import dev.alrabex.modules.players.Class.MLuaPlayerWrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_746;
import net.minecraft.class_7923;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

public final class MLuaBlockCallbackDispatcher {
    /**
     * Maps "type|world|packed position|entity key" to the game time of the last firing. Every
     * isDuplicate call prunes entries whose time is earlier than the current one.
     */
    private static final Map<String, Long> RECENT_CALLBACKS = new ConcurrentHashMap<>();
    /** The player whose block item is placing a block on this thread (BlockItemMixin sets it). */
    public static final ThreadLocal<class_1657> PLACER = new ThreadLocal<>();

    private MLuaBlockCallbackDispatcher() {
    }

    public static void fireOnPlace(class_1937 level, class_2338 pos,
            class_1657 player) {
        if (level.field_9236)
            return;
        String behaviorKey = behaviorKey(level, pos);
        // The duplicate check runs before the callback lookup, so a firing is recorded even when
        // the block has no onPlace callback.
        if (behaviorKey == null || isDuplicate("place", level, pos, player)) {
            return;
        }
        LuaValue onPlace = MLuaBehaviorRegistry.getBlockOnPlace(behaviorKey);
        if (onPlace.isnil())
            return;

        try {
            // The context table is the only argument; whatever the Lua function returns is
            // ignored.
            onPlace.invoke(baseContext(level, pos, player));
        } catch (Exception ex) {
            // Only the exception message is logged, not the stack trace, and the exception does
            // not reach the caller.
            MLuaLogger.LOGGER.error(
                    "MLua block onPlace callback failed for '{}': {}", behaviorKey, ex.getMessage());
        }
    }

    public static void fireOnBreak(class_1937 level, class_2338 pos,
            class_1657 player) {
        if (level.field_9236)
            return;
        String behaviorKey = behaviorKey(level, pos);
        // "break" is a separate duplicate type, so a place and a break at one position in the same
        // tick do not suppress each other.
        if (behaviorKey == null || isDuplicate("break", level, pos, player)) {
            return;
        }
        LuaValue onBreak = MLuaBehaviorRegistry.getBlockOnBreak(behaviorKey);
        if (onBreak.isnil())
            return;

        try {
            onBreak.invoke(baseContext(level, pos, player));
        } catch (Exception ex) {
            MLuaLogger.LOGGER.error(
                    "MLua block onBreak callback failed for '{}': {}", behaviorKey, ex.getMessage());
        }
    }

    public static void fireOnStepOn(class_1937 level, class_2338 pos,
            class_1297 entity) {
        if (level.field_9236)
            return;
        String behaviorKey = behaviorKey(level, pos);
        // The stepping entity is part of the duplicate key, so two entities on the same block in
        // one tick each fire once.
        if (behaviorKey == null || isDuplicate("step", level, pos, entity)) {
            return;
        }
        LuaValue onStepOn = MLuaBehaviorRegistry.getBlockOnStepOn(behaviorKey);
        if (onStepOn.isnil())
            return;

        try {
            // Non-player entities pass null here, so their context has no Player entry.
            LuaTable ctx = baseContext(level, pos,
                    entity instanceof class_1657 player ? player : null);
            if (entity instanceof class_1309 living) {
                ctx.set("Entity", MLuaEntityWrapper.entityTable(living));
            }
            onStepOn.invoke(ctx);
        } catch (Exception ex) {
            MLuaLogger.LOGGER.error(
                    "MLua block onStepOn callback failed for '{}': {}", behaviorKey, ex.getMessage());
        }
    }

    private static LuaTable baseContext(class_1937 level, class_2338 pos,
            class_1657 player) {
        LuaTable ctx = new LuaTable();
        // World is the string form of the level's key id, the same value isDuplicate uses.
        ctx.set("World", level.method_27983().method_29177().toString());
        // The centre of the block: pos (3, 64, -2) becomes (3.5, 64.5, -1.5).
        ctx.set("Position", MLuaPlayerWrapper.positionTable(
                pos.method_10263() + 0.5,
                pos.method_10264() + 0.5,
                pos.method_10260() + 0.5));
        ctx.set("Block", MLuaBlockWrapper.blockTable(level, pos));
        // A null player, or one that is neither class_3222 nor class_746, leaves Player unset.
        if (player instanceof class_3222 serverPlayer) {
            ctx.set("Player", MLuaPlayerWrapper.playerTable(
                    MCServerPlayerImpl.fromReal(serverPlayer)));
        } else if (player instanceof class_746 localPlayer) {
            ctx.set("Player", MLuaPlayerWrapper.localPlayerTable(
                    MCLocalPlayerImpl.fromReal(localPlayer)));
        }
        return ctx;
    }

    /**
     * Reads the block currently at pos and returns its id from method_10221 as a string, or null
     * when there is none; a null key makes every fire method return early.
     */
    private static String behaviorKey(class_1937 level, class_2338 pos) {
        class_2248 block = level.method_8320(pos).method_26204();
        return class_7923.field_41175.method_10221(block) != null
                ? class_7923.field_41175.method_10221(block).toString()
                : null;
    }

    // True when the same callback already fired for this block and entity in the current game tick.
    private static boolean isDuplicate(String type, class_1937 level,
            class_2338 pos, class_1297 entity) {
        // For example, at game time 1200 the first place at a position by one player puts 1200 and
        // gets null back, so it is not a duplicate. A second identical call gets 1200 back and is
        // skipped. At time 1201 the removeIf below drops the 1200 entry, so the event fires again.
        long gameTime = level.method_8510();
        String entityKey = entity != null ? entity.method_5845() : "none";
        String key = type + "|" + level.method_27983().method_29177() + "|"
                + pos.method_10063() + "|" + entityKey;
        RECENT_CALLBACKS.values().removeIf(time -> time < gameTime);
        Long previous = RECENT_CALLBACKS.put(key, gameTime);
        return previous != null && previous == gameTime;
    }

}
