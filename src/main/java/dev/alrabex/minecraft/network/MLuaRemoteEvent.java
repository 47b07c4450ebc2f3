/*
 * Represents one named remote that scripts on either side use to send values to the other.
 * Outgoing calls convert the Lua arguments with MLuaNetworkSerializer, pass them to the
 * MLuaNetworkManager singleton and return its result. Incoming lists arrive through the
 * package-private receive methods, are converted back to Lua values, and are fired on serverEvent
 * or clientEvent, with the sending player prepended for server handlers.
 */
package dev.alrabex.minecraft.network;

import dev.alrabex.common.enums.Side;
import dev.alrabex.core.MLuaLogger;
import dev.alrabex.core.signal.MLuaSignal;
import dev.alrabex.modules.players.Service.MLuaPlayersService;

import java.util.List;

import net.minecraft.class_3222;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

public final class MLuaRemoteEvent {
    private final String name;
    private final MLuaSignal serverEvent = new MLuaSignal();
    private final MLuaSignal clientEvent = new MLuaSignal();

    MLuaRemoteEvent(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    public MLuaSignal serverEvent() {
        return serverEvent;
    }

    public MLuaSignal clientEvent() {
        return clientEvent;
    }

    /**
     * Example: arguments [Num 5, Str a] fire serverEvent with (player table, 5, a). Any
     * RuntimeException, including a LuaError from a handler or from conversion, is logged with the
     * remote name instead of reaching the caller.
     */
    void receiveFromClient(class_3222 player, List<MLuaNetworkValue> arguments) {
        try {
            LuaValue[] payload = MLuaNetworkSerializer.toLuaArray(arguments);
            LuaValue[] values = new LuaValue[payload.length + 1];
            values[0] = MLuaPlayersService.playerTable(player);
            System.arraycopy(payload, 0, values, 1, payload.length);
            serverEvent.fire(LuaValue.varargsOf(values));
        } catch (RuntimeException e) {
            MLuaLogger.LOGGER.error("MLua Network OnServerEvent handler failed for remote '{}'", name, e);
        }
    }

    void receiveFromServer(List<MLuaNetworkValue> arguments) {
        try {
            clientEvent.fire(LuaValue.varargsOf(MLuaNetworkSerializer.toLuaArray(arguments)));
        } catch (RuntimeException e) {
            MLuaLogger.LOGGER.error("MLua Network OnClientEvent handler failed for remote '{}'", name, e);
        }
    }

    public boolean fireServer(Varargs args) {
        return fireServer(args, false);
    }

    public boolean fireServer(Varargs args, boolean optional) {
        // Conversion starts at argument 2, so the first Lua argument is left out of the payload.
        // fromLuaArgs throws a LuaError before anything is sent if a value cannot be converted or
        // there are more than 64.
        return MLuaNetworkManager.get().sendToServer(name, MLuaNetworkSerializer.fromLuaArgs(args, 2), optional);
    }

    public boolean fireClient(class_3222 player, Varargs args) {
        return fireClient(player, args, false);
    }

    public boolean fireClient(class_3222 player, Varargs args, boolean optional) {
        // Here the first two Lua arguments are skipped, so the payload starts at argument 3.
        return MLuaNetworkManager.get().sendToClient(player, name, MLuaNetworkSerializer.fromLuaArgs(args, 3), optional);
    }

    public boolean fireAllClients(Varargs args) {
        return fireAllClients(args, false);
    }

    public boolean fireAllClients(Varargs args, boolean optional) {
        return MLuaNetworkManager.get().sendToAllClients(name, MLuaNetworkSerializer.fromLuaArgs(args, 2), optional);
    }

    public static void requireSide(Side actual, Side expected, String method) {
        if (actual != expected) {
            throw new LuaError("[MLua] Network:" + method + " must be called from " + expected + " scripts");
        }
    }
}
