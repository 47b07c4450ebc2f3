/*
 * Turns game callbacks into Lua event contexts: registerEvents hooks each EventBridge callback to
 * a static fire method, which casts the untyped arguments, builds a fresh LuaTable with wrapped
 * Player, Entity, Block, Item or Hand entries, and fires the matching signal on MLuaEventsService.
 * Every fire method returns without doing anything when method_8608 on the level is true. Hurt,
 * death and interact contexts also go to MLuaEntityComponentManager, while break, place and
 * step-on reach MLuaBlockCallbackDispatcher. The only shared state is the map of last step
 * positions, updated per player at each server level tick end.
 */
package dev.alrabex.modules.events;

import dev.alrabex.loaderapi.EventBridge;
import dev.alrabex.mc.impl.entity.MCLocalPlayerImpl;
import dev.alrabex.mc.impl.entity.MCServerPlayerImpl;
import dev.alrabex.mc.impl.world.MCInteractionHandImpl;
import dev.alrabex.minecraft.binding.MLuaBlockWrapper;
import dev.alrabex.minecraft.binding.MLuaItemWrapper;
import dev.alrabex.minecraft.scripted.MLuaBlockCallbackDispatcher;
import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.events.Service.MLuaEventsService;
import dev.alrabex.modules.players.Class.MLuaEntityWrapper;
import dev.alrabex.modules.players.Class.MLuaPlayerWrapper;
import dev.alrabex.runtime.entity.MLuaEntityComponentManager;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

/**
 * Events module — registers Events service and Minecraft event hooks.
 *
 * Event firing is done via public static methods, which are also registered
 * with the loader's EventBridge.
 */
public class EventsModule implements MLuaModule {

    /**
     * Maps a player-and-level key to the packed position of the block last seen below that player,
     * so step-on callbacks fire only when that position changes.
     */
    private static final Map<String, Long> LAST_PLAYER_STEP_POSITIONS = new ConcurrentHashMap<>();

    @Override public String id() { return "events"; }

    @Override
    public List<ServiceEntry> services() {
        // Events is supplied as a constructor reference; the fire methods below don't use that
        // instance but the static signals on MLuaEventsService.
        return List.of(new ServiceEntry("Events", MLuaEventsService::new));
    }

    @Override
    public void registerEvents(EventBridge events) {
        // The bridge passes untyped objects, so each lambda casts them to the game types the fire
        // methods take; an argument of another type would throw ClassCastException inside the
        // callback.
        events.onEntityHurt((entity, source, amount) -> fireEntityHurt((net.minecraft.class_1309) entity, (net.minecraft.class_1282) source, amount));
        events.onEntityDeath((entity, source) -> fireEntityDeath((net.minecraft.class_1309) entity, (net.minecraft.class_1282) source));
        events.onBlockBreak((player, level, pos) -> fireBlockBreak((net.minecraft.class_3222) player, (net.minecraft.class_1937) level, (net.minecraft.class_2338) pos));
        // The bridge supplies the entity before the level here, while fireBlockPlace takes the
        // level first, so the lambda reorders them.
        events.onBlockPlace((entity, level, pos) -> fireBlockPlace((net.minecraft.class_1937) level, (net.minecraft.class_1297) entity, (net.minecraft.class_2338) pos));
        events.onItemUse((player, hand, itemStack) -> fireItemUse((net.minecraft.class_1657) player, hand, (net.minecraft.class_1799) itemStack));
        events.onEntityInteract((player, hand, target) -> fireEntityInteract((net.minecraft.class_1657) player, hand, (net.minecraft.class_1297) target));
        events.onServerLevelTickEnd(levelObj -> trackPlayerStepOn(levelObj));
    }

    // --- Event firing methods ---

    public static void fireEntityHurt(net.minecraft.class_1309 entity, net.minecraft.class_1282 source, float amount) {
        if (entity.method_37908().method_8608()) return;
        LuaTable ctx = new LuaTable();
        // The same ctx goes first to Lua listeners through ENTITY_HURT and then to
        // MLuaEntityComponentManager.onHurt, so any change a listener makes to the table is seen
        // by the component handler.
        ctx.set("Entity", MLuaEntityWrapper.entityTable(entity));
        ctx.set("Amount", LuaValue.valueOf(amount));
        addSourceContext(ctx, entity.method_37908(), source);
        MLuaEventsService.ENTITY_HURT.fire(ctx);
        MLuaEntityComponentManager.onHurt(entity, ctx);
    }

    public static void fireEntityDeath(net.minecraft.class_1309 entity, net.minecraft.class_1282 source) {
        if (entity.method_37908().method_8608()) return;
        LuaTable ctx = new LuaTable();
        ctx.set("Entity", MLuaEntityWrapper.entityTable(entity));
        addSourceContext(ctx, entity.method_37908(), source);
        MLuaEventsService.ENTITY_DEATH.fire(ctx);
        MLuaEntityComponentManager.onDeath(entity, ctx);
    }

    public static void fireBlockBreak(net.minecraft.class_3222 player, net.minecraft.class_1937 level, net.minecraft.class_2338 pos) {
        if (level.method_8608()) return;
        // The scripted break callback runs before the context is built and before BLOCK_BREAK
        // listeners fire.
        MLuaBlockCallbackDispatcher.fireOnBreak(level, pos, player);
        LuaTable ctx = new LuaTable();
        ctx.set("Player", MLuaPlayerWrapper.playerTable(MCServerPlayerImpl.fromReal(player)));
        ctx.set("Block", MLuaBlockWrapper.blockTable(level, pos));
        MLuaEventsService.BLOCK_BREAK.fire(ctx);
    }

    public static void fireBlockPlace(net.minecraft.class_1937 level, net.minecraft.class_1297 entity, net.minecraft.class_2338 pos) {
        if (level.method_8608()) return;
        // Only class_1657 entities reach the scripted place callback; any other placer still
        // produces a BLOCK_PLACE event.
        if (entity instanceof net.minecraft.class_1657 player) {
            MLuaBlockCallbackDispatcher.fireOnPlace(level, pos, player);
        }
        LuaTable ctx = new LuaTable();
        // The context holds Player for class_3222, Entity for other class_1309, and neither for
        // any other entity type, so Lua handlers must check which key is set; Block is set in
        // every case.
        if (entity instanceof net.minecraft.class_3222 serverPlayer) {
            ctx.set("Player", MLuaPlayerWrapper.playerTable(MCServerPlayerImpl.fromReal(serverPlayer)));
        } else if (entity instanceof net.minecraft.class_1309 living) {
            ctx.set("Entity", MLuaEntityWrapper.entityTable(living));
        }
        ctx.set("Block", MLuaBlockWrapper.blockTable(level, pos));
        MLuaEventsService.BLOCK_PLACE.fire(ctx);
    }

    public static void fireItemUse(net.minecraft.class_1657 player, Object handObj, net.minecraft.class_1799 itemStack) {
        if (player.method_37908().method_8608()) return;
        net.minecraft.class_1268 hand = (net.minecraft.class_1268) handObj;
        LuaTable ctx = new LuaTable();
        if (player instanceof net.minecraft.class_3222 serverPlayer) {
            ctx.set("Player", MLuaPlayerWrapper.playerTable(MCServerPlayerImpl.fromReal(serverPlayer)));
        } else if (player instanceof net.minecraft.class_746 localPlayer) {
            ctx.set("Player", MLuaPlayerWrapper.localPlayerTable(MCLocalPlayerImpl.fromReal(localPlayer)));
        } else {
            // A player that is neither class_3222 nor class_746 produces no event at all, unlike
            // block placement, which still fires without a Player entry.
            return;
        }
        ctx.set("Item", MLuaItemWrapper.itemTable(itemStack));
        // Hand is main_hand or off_hand, as a plain string rather than an Enum table.
        ctx.set("Hand", LuaValue.valueOf(MCInteractionHandImpl.fromReal(hand).name().toLowerCase(Locale.ROOT)));
        MLuaEventsService.ITEM_USE.fire(ctx);
    }

    public static void fireEntityInteract(net.minecraft.class_1657 player, Object handObj, net.minecraft.class_1297 target) {
        // Targets that aren't class_1309 are dropped before any table is built, which also keeps
        // living in scope for the Entity entry and the component call.
        if (player.method_37908().method_8608() || !(target instanceof net.minecraft.class_1309 living)) return;
        net.minecraft.class_1268 hand = (net.minecraft.class_1268) handObj;
        LuaTable ctx = new LuaTable();
        if (player instanceof net.minecraft.class_3222 serverPlayer) {
            ctx.set("Player", MLuaPlayerWrapper.playerTable(MCServerPlayerImpl.fromReal(serverPlayer)));
        } else if (player instanceof net.minecraft.class_746 localPlayer) {
            ctx.set("Player", MLuaPlayerWrapper.localPlayerTable(MCLocalPlayerImpl.fromReal(localPlayer)));
        } else {
            return;
        }
        ctx.set("Entity", MLuaEntityWrapper.entityTable(living));
        // Locale.ROOT keeps the lowercased hand name from depending on the default locale,
        // matching the value fireItemUse sends.
        ctx.set("Hand", LuaValue.valueOf(MCInteractionHandImpl.fromReal(hand).name().toLowerCase(Locale.ROOT)));
        MLuaEventsService.ENTITY_INTERACT.fire(ctx);
        MLuaEntityComponentManager.onInteract(living, ctx);
    }

    // --- Internal helpers ---

    private static void trackPlayerStepOn(Object levelObj) {
        // The bridge hands over an untyped object; anything other than class_3218 is ignored.
        if (!(levelObj instanceof net.minecraft.class_3218 level)) return;
        for (net.minecraft.class_3222 player : level.method_18456()) {
            net.minecraft.class_2338 blockPos = player.method_24515().method_10074();
            // The key joins the player's method_5845 value and the level's identifier with a pipe,
            // so one player seen in two levels keeps two separate entries.
            String key = player.method_5845() + "|" + level.method_27983().method_29177();
            long currentPos = blockPos.method_10063();
            // put stores the new position and returns the old one in a single call. The callback
            // fires when the key is new (null) or the packed long differs, so a player standing
            // still for 20 ticks triggers it once. The null check comes first so that unboxing
            // previousPos can't throw.
            Long previousPos = LAST_PLAYER_STEP_POSITIONS.put(key, currentPos);
            if (previousPos != null && previousPos == currentPos) continue;
            MLuaBlockCallbackDispatcher.fireOnStepOn(level, blockPos, player);
        }
    }

    private static void addSourceContext(LuaTable ctx, net.minecraft.class_1937 level, net.minecraft.class_1282 source) {
        // The result of method_5529 decides the extra entry: class_3222 sets Player, another
        // class_1309 sets Attacker, and anything else, null included, sets neither.
        if (source.method_5529() instanceof net.minecraft.class_3222 player) {
            ctx.set("Player", MLuaPlayerWrapper.playerTable(MCServerPlayerImpl.fromReal(player)));
        } else if (source.method_5529() instanceof net.minecraft.class_1309 attacker) {
            ctx.set("Attacker", MLuaEntityWrapper.entityTable(attacker));
        }
        // Source is the identifier found for the source's method_48792 in the level's
        // class_7924.field_42534 registry, falling back to the string generic when the lookup
        // returns null.
        net.minecraft.class_2960 sourceKey = level.method_30349()
            .method_30530(net.minecraft.class_7924.field_42534)
            .method_10221(source.method_48792());
        ctx.set("Source", LuaValue.valueOf(sourceKey != null ? sourceKey.toString() : "generic"));
    }
}
