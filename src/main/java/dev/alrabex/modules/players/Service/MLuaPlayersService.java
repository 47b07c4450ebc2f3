/*
 * Builds the Lua-side Players service table: two static signals announce player joins and
 * departures, and the table's functions query the current server's player list, counts and
 * broadcasts, or the client's local player. The signals are shared by every service instance and
 * are fired from PlayersModule with tables made by playerTable. Each toLua call binds both signals
 * to the calling mod's scheduler and owner id.
 */
package dev.alrabex.modules.players.Service;

import dev.alrabex.common.enums.Side;
import dev.alrabex.core.engine.MLuaLuaBindings;
import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.core.signal.MLuaSignal;
import dev.alrabex.mc.impl.entity.MCLocalPlayerImpl;
import dev.alrabex.mc.impl.entity.MCServerPlayerImpl;
import dev.alrabex.minecraft.client.MLuaMinecraftClient;
import dev.alrabex.modules.players.Class.MLuaPlayerWrapper;

import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_746;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public final class MLuaPlayersService implements MLuaService, LuaBackedService {

    /**
     * Static, so every service instance and every mod sees the same two signals; DestroyAll tears
     * them down for all owners, while the overload passes an owner id to destroyOwned on both.
     */
    public static final MLuaSignal PLAYER_ADDED = new MLuaSignal();
    public static final MLuaSignal PLAYER_REMOVING = new MLuaSignal();

    private final Context context;

    public static void DestroyAll() {
        PLAYER_ADDED.Destroy();
        PLAYER_REMOVING.Destroy();
    }

    public static void DestroyAll(String ownerModId) {
        PLAYER_ADDED.destroyOwned(ownerModId);
        PLAYER_REMOVING.destroyOwned(ownerModId);
    }

    public MLuaPlayersService(Context context) {
        this.context = context;
    }

    @Override
    public String name() {
        return "Players";
    }

    @Override
    public LuaTable toLua() {
        LuaTable t = new LuaTable();
        // Owner id of the mod this table is built for, handed to both signal bindings along with
        // its scheduler.
        String owner = this.context.mlua().ownerModId();

        t.set("__type", "Players");
        t.set("__side", "Both");
        t.set("PlayerAdded", MLuaLuaBindings.signalInstance(PLAYER_ADDED, null, context.mlua().scheduler(), owner));
        t.set("PlayerRemoving", MLuaLuaBindings.signalInstance(PLAYER_REMOVING, null, context.mlua().scheduler(), owner));
        // LocalPlayer is resolved once while the table is built, so it stays nil if no local
        // player existed at that moment; GetLocalPlayer looks it up again on every call.
        t.set("LocalPlayer", localPlayer());
        t.set("GetLocalPlayer", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                return localPlayer();
            }
        });

        t.set("GetPlayers", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // Returns a 1-based Lua array of Player tables, or an empty table when no server
                // is available.
                LuaTable arr = new LuaTable();
                if (context.mlua().server() != null) {
                    int i = 1;
                    for (var p : context.mlua().server().method_3760().method_14571()) {
                        arr.set(i++, playerTable(p));
                    }
                }
                return arr;
            }
        });

        t.set("GetPlayerByName", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                if (context.mlua().server() == null) return LuaValue.NIL;
                // Index 2 because Lua calls these with colon syntax, which passes the service
                // table as argument 1.
                String name = args.checkjstring(2);
                var p = context.mlua().server().method_3760().method_14566(name);
                return p != null ? playerTable(p) : LuaValue.NIL;
            }
        });

        t.set("GetPlayerByUUID", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                if (context.mlua().server() == null) return LuaValue.NIL;
                String uuidStr = args.checkjstring(2);
                // A string not in UUID form makes UUID.fromString throw before any lookup happens.
                UUID uuid = UUID.fromString(uuidStr);
                var p = context.mlua().server().method_3760().method_14602(uuid);
                return p != null ? playerTable(p) : LuaValue.NIL;
            }
        });

        t.set("GetPlayerCount", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // Both count and capacity fall back to 0 when there is no server.
                return LuaValue.valueOf(context.mlua().server() == null ? 0 : context.mlua().server().method_3788());
            }
        });

        t.set("GetMaxPlayers", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                return LuaValue.valueOf(context.mlua().server() == null ? 0 : context.mlua().server().method_3802());
            }
        });

        t.set("Broadcast", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // Without a server the message is dropped and the call returns no values.
                if (context.mlua().server() != null) {
                    String message = args.checkjstring(2);
                    context.mlua().server().method_3760().method_43514(class_2561.method_43470(message), false);
                }
                return LuaValue.NONE;
            }
        });
        return t;
    }

    /**
     * Wraps a player through MCServerPlayerImpl.fromReal and MLuaPlayerWrapper.playerTable;
     * PlayersModule uses it for the tables fired on both signals.
     */
    public static LuaTable playerTable(class_3222 player) {
        return MLuaPlayerWrapper.playerTable(MCServerPlayerImpl.fromReal(player));
    }

    /**
     * Yields nil on any side other than CLIENT or when MLuaMinecraftClient has no local player;
     * otherwise wraps it through MCLocalPlayerImpl and the local-player table builder.
     */
    private LuaValue localPlayer() {
        if (this.context.mlua().side() != Side.CLIENT) return LuaValue.NIL;
        class_746 player = MLuaMinecraftClient.localPlayer();
        return player != null ? MLuaPlayerWrapper.localPlayerTable(MCLocalPlayerImpl.fromReal(player)) : LuaValue.NIL;
    }
}
