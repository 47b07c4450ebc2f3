/*
 * Publishes a fixed set of game event signals to Lua as an "Events" table. The eleven signals
 * declared here are static, so every service instance and every mod's scripts share the same
 * signal objects. toLua wraps each signal in a fresh Lua-facing instance tied to the context's
 * scheduler and owner mod id. The player join and leave signals come from MLuaPlayersService and
 * are not declared here. Teardown goes through the two static DestroyAll overloads: one clears all
 * eleven signals, the other is limited to one owner mod id.
 */
package dev.alrabex.modules.events.Service;

import dev.alrabex.core.engine.MLuaLuaBindings;
import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.core.signal.MLuaSignal;
import dev.alrabex.modules.players.Service.MLuaPlayersService;

import org.luaj.vm2.LuaTable;

/**
 * Lua-facing global event hub. Built-in signals are owned by this service and
 * exposed through Lua tables.
 */
public final class MLuaEventsService implements MLuaService, LuaBackedService {
    /**
     * Created once when the class loads and never replaced, so any code reaching these constants
     * and the Lua wrappers from every toLua call refer to the same object.
     */
    public static final MLuaSignal SERVER_TICK = new MLuaSignal();
    public static final MLuaSignal CLIENT_TICK = new MLuaSignal();
    public static final MLuaSignal RENDER_STEPPED = new MLuaSignal();
    public static final MLuaSignal PRE_RENDER = new MLuaSignal();
    public static final MLuaSignal POST_RENDER = new MLuaSignal();
    public static final MLuaSignal ENTITY_HURT = new MLuaSignal();
    public static final MLuaSignal ENTITY_DEATH = new MLuaSignal();
    public static final MLuaSignal BLOCK_BREAK = new MLuaSignal();
    public static final MLuaSignal BLOCK_PLACE = new MLuaSignal();
    public static final MLuaSignal ITEM_USE = new MLuaSignal();
    public static final MLuaSignal ENTITY_INTERACT = new MLuaSignal();

    private final Context context;

    public MLuaEventsService(Context context) {
        this.context = context;
    }

    @Override public String name() { return "Events"; }

    @Override
    public LuaTable toLua() {
        var events = new LuaTable();
        // Tags the table as usable on either side, unlike InputService, which tags itself Client.
        events.set("__type", "Events");
        events.set("__side", "Both");
        // Read once per call, so all thirteen wrappers carry the same owner id. Each toLua call
        // builds a new table and new wrappers, while the signals underneath stay shared.
        String owner = context.mlua().ownerModId();
        events.set("ServerTick", MLuaLuaBindings.signalInstance(SERVER_TICK, null, context.mlua().scheduler(), owner));
        events.set("ClientTick", MLuaLuaBindings.signalInstance(CLIENT_TICK, null, context.mlua().scheduler(), owner));
        events.set("RenderStepped", MLuaLuaBindings.signalInstance(RENDER_STEPPED, null, context.mlua().scheduler(), owner));
        events.set("PreRender", MLuaLuaBindings.signalInstance(PRE_RENDER, null, context.mlua().scheduler(), owner));
        events.set("PostRender", MLuaLuaBindings.signalInstance(POST_RENDER, null, context.mlua().scheduler(), owner));
        // PlayerAdded and PlayerRemoving wrap MLuaPlayersService's signals, so neither DestroyAll
        // overload below touches them.
        events.set("PlayerAdded", MLuaLuaBindings.signalInstance(MLuaPlayersService.PLAYER_ADDED, null, context.mlua().scheduler(), owner));
        events.set("PlayerRemoving", MLuaLuaBindings.signalInstance(MLuaPlayersService.PLAYER_REMOVING, null, context.mlua().scheduler(), owner));
        events.set("EntityHurt", MLuaLuaBindings.signalInstance(ENTITY_HURT, null, context.mlua().scheduler(), owner));
        events.set("EntityDeath", MLuaLuaBindings.signalInstance(ENTITY_DEATH, null, context.mlua().scheduler(), owner));
        events.set("BlockBreak", MLuaLuaBindings.signalInstance(BLOCK_BREAK, null, context.mlua().scheduler(), owner));
        events.set("BlockPlace", MLuaLuaBindings.signalInstance(BLOCK_PLACE, null, context.mlua().scheduler(), owner));
        events.set("ItemUse", MLuaLuaBindings.signalInstance(ITEM_USE, null, context.mlua().scheduler(), owner));
        events.set("EntityInteract", MLuaLuaBindings.signalInstance(ENTITY_INTERACT, null, context.mlua().scheduler(), owner));
        return events;
    }

    /**
     * Calls Destroy on each of the eleven local signals whatever their owner, so it affects every
     * mod that shares them.
     */
    public static void DestroyAll() {
        SERVER_TICK.Destroy();
        CLIENT_TICK.Destroy();
        RENDER_STEPPED.Destroy();
        PRE_RENDER.Destroy();
        POST_RENDER.Destroy();
        ENTITY_HURT.Destroy();
        ENTITY_DEATH.Destroy();
        BLOCK_BREAK.Destroy();
        BLOCK_PLACE.Destroy();
        ITEM_USE.Destroy();
        ENTITY_INTERACT.Destroy();
    }

    /**
     * Per-mod counterpart of DestroyAll(): passes the given owner id to destroyOwned on the same
     * eleven signals, in the same order.
     */
    public static void DestroyAll(String ownerModId) {
        SERVER_TICK.destroyOwned(ownerModId);
        CLIENT_TICK.destroyOwned(ownerModId);
        RENDER_STEPPED.destroyOwned(ownerModId);
        PRE_RENDER.destroyOwned(ownerModId);
        POST_RENDER.destroyOwned(ownerModId);
        ENTITY_HURT.destroyOwned(ownerModId);
        ENTITY_DEATH.destroyOwned(ownerModId);
        BLOCK_BREAK.destroyOwned(ownerModId);
        BLOCK_PLACE.destroyOwned(ownerModId);
        ITEM_USE.destroyOwned(ownerModId);
        ENTITY_INTERACT.destroyOwned(ownerModId);
    }
}
