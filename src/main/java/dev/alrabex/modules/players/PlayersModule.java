/*
 * Registers the players module: it offers the Players service, installs the Object, Instance,
 * Entity and Player class tables as Lua globals, wires join, leave and client-disconnect events to
 * the Players signals and the data manager, and documents the same four classes with their parent
 * chain.
 */
package dev.alrabex.modules.players;

import dev.alrabex.core.MLuaRuntime;
import dev.alrabex.loaderapi.EventBridge;
import dev.alrabex.minecraft.binding.MLuaClassRegistry;
import dev.alrabex.module.MLuaDocBuilder;
import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.players.Class.MLuaEntityWrapper;
import dev.alrabex.modules.players.Class.MLuaPlayerWrapper;
import dev.alrabex.modules.players.Service.MLuaPlayersService;
import dev.alrabex.runtime.data.MLuaDataManager;

import java.util.List;

import net.minecraft.class_3222;

import org.luaj.vm2.Globals;

/**
 * Module contributing the Players service and the Object/Instance/Entity/Player classes.
 */
public class PlayersModule implements MLuaModule {

    @Override
    public String id() {
        return "players";
    }

    @Override
    public int priority() {
        return 10;
    }

    @Override
    public List<ServiceEntry> services() {
        return List.of(
                new ServiceEntry("Players", MLuaPlayersService::new)
        );
    }

    @Override
    public void contributeGlobals(Globals g) {
        // Object is registered with a null parent, making it the root, and Instance names Object
        // as its parent; Entity and Player take their class tables from their wrapper classes.
        g.set("Object", MLuaClassRegistry.getOrCreate("Object", null));
        g.set("Instance", MLuaClassRegistry.getOrCreate("Instance", "Object"));
        g.set("Entity", MLuaEntityWrapper.classTable());
        g.set("Player", MLuaPlayerWrapper.classTable());
    }

    @Override
    public void registerEvents(EventBridge events) {
        // On join, PLAYER_ADDED fires with the player's table first, then pending server
        // diagnostics are delivered, then the data manager sends the initial state, in that order.
        events.onPlayerJoin(player -> {
            var mpPlayer = (class_3222) player;
            MLuaPlayersService.PLAYER_ADDED.fire(MLuaPlayersService.playerTable(mpPlayer));
            MLuaRuntime.get().deliverPendingServerDiagnostics(mpPlayer);
            MLuaDataManager.syncInitialState(mpPlayer);
        });
        events.onPlayerLeave(player -> {
            var mpPlayer = (class_3222) player;
            MLuaPlayersService.PLAYER_REMOVING.fire(MLuaPlayersService.playerTable(mpPlayer));
        });
        // A client disconnect only clears the data manager's client cache; no Players signal fires
        // for it.
        events.onClientDisconnect(MLuaDataManager::clearClientCache);
    }

    @Override
    public void contributeDocs(MLuaDocBuilder docs) {
        docs.service("Players", "MLuaPlayersService", "Manages player connections and provides player instances.", "services/players.html");
        // The docs record the same hierarchy as the globals: Object at the root, then Instance,
        // Entity and Player, each naming its parent as the last argument.
        docs.clazz("Object", "LuaTable", "Base MLua object type.", "classes/object.html", null);
        docs.clazz("Instance", "LuaTable", "Base class for live MLua wrapper instances.", "classes/instance.html", "Object");
        docs.clazz("Entity", "MLuaEntityWrapper", "Represents a living entity in the game.", "classes/entity.html", "Instance");
        docs.clazz("Player", "MLuaPlayerWrapper", "Represents a player in the game.", "classes/player.html", "Entity");
    }
}
