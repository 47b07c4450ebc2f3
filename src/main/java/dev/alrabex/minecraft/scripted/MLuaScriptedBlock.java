/*
 * Routes a scripted block's game hooks to Lua callbacks that are looked up by behaviorKey in
 * MLuaBehaviorRegistry. Most overrides fetch their callback and skip it when it is nil. Otherwise
 * they build a LuaTable context through createContext, entityContext or inline sets, invoke the
 * callback, log any exception, and then call the superclass method. The placement, break and
 * step-on hooks instead hand off to MLuaBlockCallbackDispatcher. Only the right-click hook reads
 * the script's return value, and only that hook can return without reaching super. Every directly
 * dispatched hook except the random tick skips the script when level.field_9236 is true.
 */
package dev.alrabex.minecraft.scripted;

import dev.alrabex.core.MLuaLogger;
import dev.alrabex.mc.impl.entity.MCLocalPlayerImpl;
import dev.alrabex.mc.impl.entity.MCServerPlayerImpl;
import dev.alrabex.mc.impl.world.MCInteractionHandImpl;
import dev.alrabex.minecraft.binding.MLuaBlockWrapper;
import dev.alrabex.minecraft.client.MLuaMinecraftClient;
import dev.alrabex.modules.players.Class.MLuaEntityWrapper;
import dev.alrabex.modules.players.Class.MLuaPlayerWrapper;
import dev.alrabex.runtime.client.MLuaVisualBlockEntity;
import dev.alrabex.runtime.registry.MLuaRegistryNameHelper;
import dev.alrabex.runtime.registry.MLuaRenderableBlock;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5250;
import net.minecraft.class_5819;
import net.minecraft.class_746;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

/**
 * Script-driven block subclass that dispatches Minecraft block callbacks/hooks
 * to the API surface.
 */
public class MLuaScriptedBlock extends MLuaRenderableBlock {
    /**
     * Key for every MLuaBehaviorRegistry lookup in this class and the name shown in every error
     * log, so two blocks built with the same key share the same callbacks.
     */
    private final String behaviorKey;
    private final String displayName;

    public MLuaScriptedBlock(class_4970.class_2251 properties, String behaviorKey,
                              Supplier<class_2591<MLuaVisualBlockEntity>> blockEntityType) {
        super(properties, blockEntityType);
        this.behaviorKey = behaviorKey;
        // The display name is derived from behaviorKey once here and cached; later changes to
        // naming in MLuaRegistryNameHelper do not reach an existing block.
        this.displayName = MLuaRegistryNameHelper.displayName(behaviorKey);
    }

    @Override
    public class_5250 method_9518() {
        // Wraps the cached displayName on each call, so every instance of this block reports the
        // same name regardless of state.
        return class_2561.method_43470(displayName);
    }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        LuaValue onRightClick = MLuaBehaviorRegistry.getBlockOnRightClick(behaviorKey);
        // A nil callback means the script defines no onRightClick, so the hook goes straight to
        // super on both sides.
        if (!onRightClick.isnil()) {
            if (level.field_9236) {
                // Client side only reports success; the callback runs on the server
                return class_1269.method_29236(true);
            }
            try {
                // The real player and hand are passed, so the context has Player for a class_3222
                // or class_746 and always has a Hand entry.
                LuaTable ctx = createContext(level, pos, player, hand);
                Varargs result = onRightClick.invoke(ctx);
                // Only a Lua boolean true returns early; a truthy non-boolean such as 1 or a
                // table, false, nil, no return value, or a thrown exception all fall through to
                // super.
                if (result.arg1().isboolean() && result.arg1().toboolean()) {
                    return class_1269.method_29236(false); // CONSUME
                }
            } catch (Exception e) {
                // Only the exception message is logged, not the stack trace, and the click then
                // proceeds to super as if the script had returned nothing.
                MLuaLogger.LOGGER.error("MLua block onRightClick callback failed for '{}': {}", behaviorKey, e.getMessage());
            }
        }
        return super.method_9534(state, level, pos, player, hand, hit);
    }

    @Override
    public void method_9615(class_2680 state, class_1937 level, class_2338 pos, class_2680 oldState, boolean movedByPiston) {
        // A block item's placement runs onPlace with its player (the second run, from
        // EventsModule.fireBlockPlace, is a duplicate); a block set without one runs it with none.
        MLuaBlockCallbackDispatcher.fireOnPlace(level, pos, MLuaBlockCallbackDispatcher.PLACER.get());
        // The script is dispatched before super, the same order every hook in this class uses.
        super.method_9615(state, level, pos, oldState, movedByPiston);
    }

    @Override
    public void method_9556(class_1937 level, class_1657 player, class_2338 pos, class_2680 state, class_2586 blockEntity, class_1799 tool) {
        // The breaking player is passed through unchanged to the dispatcher, unlike onPlace, which
        // reads its player from PLACER.
        MLuaBlockCallbackDispatcher.fireOnBreak(level, pos, player);
        super.method_9556(level, player, pos, state, blockEntity, tool);
    }

    @Override
    public void method_9591(class_1937 level, class_2338 pos, class_2680 state, class_1297 entity) {
        MLuaBlockCallbackDispatcher.fireOnStepOn(level, pos, entity);
        super.method_9591(level, pos, state, entity);
    }

    @Override
    public void method_9548(class_2680 state, class_1937 level, class_2338 pos, class_1297 entity) {
        LuaValue onEntityInside = MLuaBehaviorRegistry.getBlockOnEntityInside(behaviorKey);
        // The script runs only when field_9236 is false, and the Player entry is layered on top of
        // the entityContext table, so a class_3222 entity gets Player next to its Entity entry.
        if (!onEntityInside.isnil() && !level.field_9236) {
            try {
                LuaTable ctx = entityContext(level, pos, entity);
                // Also add entity-specific player wrapper if applicable
                if (entity instanceof class_3222 sp) {
                    ctx.set("Player", MLuaPlayerWrapper.playerTable(MCServerPlayerImpl.fromReal(sp)));
                } else if (level.field_9236 && entity instanceof class_746 lp) {
                    ctx.set("Player", MLuaPlayerWrapper.localPlayerTable(MCLocalPlayerImpl.fromReal(lp)));
                }
                onEntityInside.invoke(ctx);
            } catch (Exception e) {
                MLuaLogger.LOGGER.error("MLua block onEntityInside callback failed for '{}': {}", behaviorKey, e.getMessage());
            }
        }
        super.method_9548(state, level, pos, entity);
    }

    @Override
    public void method_9612(class_2680 state, class_1937 level, class_2338 pos, class_2248 block, class_2338 fromPos, boolean movedByPiston) {
        LuaValue onNeighborChanged = MLuaBehaviorRegistry.getBlockOnNeighborChanged(behaviorKey);
        if (!onNeighborChanged.isnil() && !level.field_9236) {
            try {
                LuaTable ctx = new LuaTable();
                // Neighbor-change scripts get no Player or Entity, only the world, this block and
                // the neighbor that changed.
                ctx.set("World", level.method_27983().method_29177().toString());
                ctx.set("Position", MLuaPlayerWrapper.positionTable(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5));
                ctx.set("Block", MLuaBlockWrapper.blockTable(level, pos));
                // When fromPos is null the NIL value leaves Neighbor absent from the table, so
                // scripts see nil and must check before using it.
                ctx.set("Neighbor", fromPos == null ? LuaValue.NIL : MLuaBlockWrapper.blockTable(level, fromPos));
                onNeighborChanged.invoke(ctx);
            } catch (Exception e) {
                MLuaLogger.LOGGER.error("MLua block onNeighborChanged callback failed for '{}': {}", behaviorKey, e.getMessage());
            }
        }
        super.method_9612(state, level, pos, block, fromPos, movedByPiston);
    }

    @Override
    public void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean movedByPiston) {
        LuaValue onRemove = MLuaBehaviorRegistry.getBlockOnRemove(behaviorKey);
        if (!onRemove.isnil() && !level.field_9236) {
            try {
                // Same shape as the neighbor context without Neighbor; newState and movedByPiston
                // are not exposed to the script.
                LuaTable ctx = new LuaTable();
                ctx.set("World", level.method_27983().method_29177().toString());
                ctx.set("Position", MLuaPlayerWrapper.positionTable(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5));
                ctx.set("Block", MLuaBlockWrapper.blockTable(level, pos));
                onRemove.invoke(ctx);
            } catch (Exception e) {
                MLuaLogger.LOGGER.error("MLua block onRemove callback failed for '{}': {}", behaviorKey, e.getMessage());
            }
        }
        super.method_9536(state, level, pos, newState, movedByPiston);
    }

    @Override
    public void method_9514(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        LuaValue onRandomTick = MLuaBehaviorRegistry.getBlockOnRandomTick(behaviorKey);
        // No field_9236 check here. createContext gets a null player and hand, so the table has no
        // Hand, and it gets Player only through createContext's local-player fallback.
        if (!onRandomTick.isnil()) {
            try {
                LuaTable ctx = createContext(level, pos, (class_1657) null, (class_1268) null);
                onRandomTick.invoke(ctx);
            } catch (Exception e) {
                MLuaLogger.LOGGER.error("MLua block onRandomTick callback failed for '{}': {}", behaviorKey, e.getMessage());
            }
        }
        super.method_9514(state, level, pos, random);
    }

    @Override
    public void method_9554(class_1937 level, class_2680 state, class_2338 pos, class_1297 entity, float fallDistance) {
        LuaValue onFallOn = MLuaBehaviorRegistry.getBlockOnFallOn(behaviorKey);
        if (!onFallOn.isnil() && !level.field_9236) {
            try {
                LuaTable ctx = entityContext(level, pos, entity);
                // fallDistance is copied as a Lua number for the script; the original value still
                // goes to super unchanged, whatever the script does.
                ctx.set("FallDistance", LuaValue.valueOf(fallDistance));
                onFallOn.invoke(ctx);
            } catch (Exception e) {
                MLuaLogger.LOGGER.error("MLua block onFallOn callback failed for '{}': {}", behaviorKey, e.getMessage());
            }
        }
        super.method_9554(level, state, pos, entity, fallDistance);
    }

    @Override
    public void method_19286(class_1937 level, class_2680 state, class_3965 hitResult, class_1676 projectile) {
        LuaValue onProjectileHit = MLuaBehaviorRegistry.getBlockOnProjectileHit(behaviorKey);
        if (!onProjectileHit.isnil() && !level.field_9236) {
            try {
                LuaTable ctx = new LuaTable();
                ctx.set("World", level.method_27983().method_29177().toString());
                // Position and Block come from the hit result's block position rather than a pos
                // parameter, e.g. a hit at (10, 64, -3) gives Position (10.5, 64.5, -2.5).
                ctx.set("Position", MLuaPlayerWrapper.positionTable(hitResult.method_17777().method_10263() + 0.5, hitResult.method_17777().method_10264() + 0.5, hitResult.method_17777().method_10260() + 0.5));
                ctx.set("Block", MLuaBlockWrapper.blockTable(level, hitResult.method_17777()));
                // Projectile is the raw method_5845 value of the projectile, not a wrapper table,
                // so scripts cannot call entity methods on it.
                ctx.set("Projectile", projectile.method_5845());
                onProjectileHit.invoke(ctx);
            } catch (Exception e) {
                MLuaLogger.LOGGER.error("MLua block onProjectileHit callback failed for '{}': {}", behaviorKey, e.getMessage());
            }
        }
        super.method_19286(level, state, hitResult, projectile);
    }

    // ═══════════════ Context Helpers ═══════════════

    private LuaTable createContext(class_1937 level, class_2338 pos, class_1657 player, class_1268 hand) {
        // Player is picked in order: a class_3222 gives playerTable, a class_746 gives
        // localPlayerTable. Otherwise, only when field_9236 is true, the client's current local
        // player is used if one exists. With none of these the table has no Player key.
        LuaTable ctx = new LuaTable();
        if (player instanceof class_3222 sp) {
            ctx.set("Player", MLuaPlayerWrapper.playerTable(MCServerPlayerImpl.fromReal(sp)));
        } else if (player instanceof class_746 lp) {
            ctx.set("Player", MLuaPlayerWrapper.localPlayerTable(MCLocalPlayerImpl.fromReal(lp)));
        } else if (level.field_9236) {
            // Client-side: try to get local player
            class_746 local = MLuaMinecraftClient.localPlayer();
            if (local != null) ctx.set("Player", MLuaPlayerWrapper.localPlayerTable(MCLocalPlayerImpl.fromReal(local)));
        }
        ctx.set("World", level.method_27983().method_29177().toString());
        // Block coordinates are offset by 0.5 to the block's centre, e.g. pos (10, 64, -3) becomes
        // Position (10.5, 64.5, -2.5).
        ctx.set("Position", MLuaPlayerWrapper.positionTable(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5));
        ctx.set("Block", MLuaBlockWrapper.blockTable(level, pos));
        // main_hand or off_hand. It is omitted for null so scripts can test for its absence.
        if (hand != null) ctx.set("Hand", MCInteractionHandImpl.fromReal(hand).name().toLowerCase(Locale.ROOT));
        return ctx;
    }

    private LuaTable entityContext(class_1937 level, class_2338 pos, class_1297 entity) {
        // Shared by the entity-inside and fall-on hooks; it has no Player or Hand entry. Entity is
        // a full entityTable only for class_1309 entities; any other entity becomes just
        // LuaValue.valueOf of its method_5845 value.
        LuaTable ctx = new LuaTable();
        ctx.set("World", level.method_27983().method_29177().toString());
        ctx.set("Position", MLuaPlayerWrapper.positionTable(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5));
        ctx.set("Block", MLuaBlockWrapper.blockTable(level, pos));
        ctx.set("Entity", entity instanceof class_1309 living ? MLuaEntityWrapper.entityTable(living) : LuaValue.valueOf(entity.method_5845()));
        return ctx;
    }

    /**
     * Same as calling the constructor directly, with identical arguments.
     */
    public static MLuaScriptedBlock create(class_4970.class_2251 properties, String behaviorKey, Supplier<class_2591<MLuaVisualBlockEntity>> blockEntityType) {
        return new MLuaScriptedBlock(properties, behaviorKey, blockEntityType);
    }
}
