/*
 * Backs the Lua "Chat" service with static state that every instance shares: muted names mapped to
 * expiry times, a capped per-player message history and the OnMessage signal. The static helpers
 * are called from the server chat hook. toLua builds a table of functions that scripts call with
 * colon syntax, so each function reads its own arguments from position 2 onward. Functions that
 * touch players fetch the server through the context on each call and do nothing when it is null.
 * DestroyAll without an owner wipes all of this state, while the owner variant removes only that
 * mod's listeners.
 */
package dev.alrabex.modules.chat.Service;

import dev.alrabex.core.engine.MLuaLuaBindings;
import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.core.signal.MLuaSignal;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public final class MLuaChatService implements MLuaService, LuaBackedService {

    public static final MLuaSignal ON_MESSAGE = new MLuaSignal();

    /**
     * Full reset: removes every signal listener and also forgets all mutes and stored history,
     * unlike the per-owner overload below.
     */
    public static void DestroyAll() {
        ON_MESSAGE.Destroy();
        mutedPlayers.clear();
        messageHistory.clear();
    }

    /**
     * Drops only listeners owned by the given modid.
     */
    public static void DestroyAll(String ownerModId) {
        ON_MESSAGE.destroyOwned(ownerModId);
    }

    /**
     * Maps player name to mute expiry in epoch milliseconds; 0 means muted until UnmutePlayer is
     * called.
     */
    private static final ConcurrentHashMap<String, Long> mutedPlayers = new ConcurrentHashMap<>();
    /**
     * Per-player message deques, oldest first; each is held to MAX_HISTORY_PER_PLAYER entries by
     * dropping from the head.
     */
    private static final ConcurrentHashMap<String, ConcurrentLinkedDeque<String>> messageHistory = new ConcurrentHashMap<>();
    private static final int MAX_HISTORY_PER_PLAYER = 100;

    /**
     * Expired mutes are removed lazily on the first check after their end time. Example: a mute
     * ending at 1000 checked at 1200 is removed and reports false.
     */
    public static boolean isPlayerMuted(String playerName) {
        Long endTime = mutedPlayers.get(playerName);
        if (endTime == null) return false;
        if (endTime == 0L) return true;
        if (System.currentTimeMillis() < endTime) return true;
        mutedPlayers.remove(playerName);
        return false;
    }

    public static void addMessageToHistory(String playerName, String message) {
        ConcurrentLinkedDeque<String> playerHistory = messageHistory.computeIfAbsent(playerName, k -> new ConcurrentLinkedDeque<>());
        playerHistory.addLast(message);
        // Removing one entry per add is enough because each add grows the deque by one; the 101st
        // message evicts the first.
        if (playerHistory.size() > MAX_HISTORY_PER_PLAYER) {
            playerHistory.removeFirst();
        }
    }

    /**
     * Source of the MLua instance; the server is fetched from it on each call, and the scheduler
     * and owner mod id once when toLua runs.
     */
    private final Context context;

    public MLuaChatService(Context context) {
        this.context = context;
    }

    @Override
    public String name() {
        return "Chat";
    }

    @Override
    public LuaTable toLua() {
        LuaTable table = new LuaTable();
        table.set("__type", "Chat");
        table.set("__side", "Server");

        table.set("Broadcast", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                String message = args.checkjstring(2);
                MinecraftServer server = context.mlua().server();
                if (server != null) {
                    server.method_3760().method_43514(class_2561.method_43470(message), false);
                }
                return LuaValue.NONE;
            }
        });

        table.set("SendMessage", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                String target = args.checkjstring(2);
                String message = args.checkjstring(3);
                MinecraftServer server = context.mlua().server();
                if (server != null) {
                    class_3222 player = server.method_3760().method_14566(target);
                    if (player != null) {
                        player.method_43496(class_2561.method_43470(message));
                    }
                }
                return LuaValue.NONE;
            }
        });

        table.set("MutePlayer", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                String playerName = args.checkjstring(2);
                // Seconds from Lua become truncated milliseconds: 30 gives 30000, so the mute ends
                // 30 s from now. A missing, zero or negative duration leaves endTime at 0, a
                // permanent mute, and so does any value under 0.001 s, which truncates to 0.
                long duration = 0;
                if (args.narg() >= 3) {
                    duration = (long)(args.checkdouble(3) * 1000);
                }
                long endTime = duration > 0 ? System.currentTimeMillis() + duration : 0;
                mutedPlayers.put(playerName, endTime);
                return LuaValue.NONE;
            }
        });

        table.set("UnmutePlayer", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                String playerName = args.checkjstring(2);
                mutedPlayers.remove(playerName);
                return LuaValue.NONE;
            }
        });

        table.set("IsMuted", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                String playerName = args.checkjstring(2);
                return LuaValue.valueOf(isPlayerMuted(playerName));
            }
        });

        table.set("GetMutedPlayers", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                LuaTable result = new LuaTable();
                int idx = 1;
                // isPlayerMuted may remove expired names while this loop runs; ConcurrentHashMap's
                // key-set iteration tolerates that, and only still-muted names are numbered from
                // 1.
                for (String name : mutedPlayers.keySet()) {
                    if (isPlayerMuted(name)) {
                        result.set(idx++, LuaValue.valueOf(name));
                    }
                }
                return result;
            }
        });

        table.set("GetMessageHistory", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                String playerName = args.checkjstring(2);
                // Defaults to 10; a count of 0 or less yields an empty table because the loop
                // breaks before the first add.
                int count = 10;
                if (args.narg() >= 3) {
                    count = args.checkint(3);
                }
                ConcurrentLinkedDeque<String> history = messageHistory.get(playerName);
                LuaTable result = new LuaTable();
                if (history != null) {
                    int idx = 1;
                    // Iteration starts at the oldest message, so with 100 stored and count 10 the
                    // table holds the 10 oldest, at indexes 1 to 10.
                    for (String msg : history) {
                        if (idx > count) break;
                        result.set(idx++, LuaValue.valueOf(msg));
                    }
                }
                return result;
            }
        });

        table.set("ClearChat", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                String playerName = args.checkjstring(2);
                MinecraftServer server = context.mlua().server();
                if (server != null) {
                    class_3222 player = server.method_3760().method_14566(playerName);
                    if (player != null) {
                        // Pushes 100 empty lines to that one player's chat; the stored history is
                        // left untouched.
                        for (int i = 0; i < 100; i++) {
                            player.method_43496(class_2561.method_43470(""));
                        }
                    }
                }
                return LuaValue.NONE;
            }
        });

        table.set("GetOnlinePlayers", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                LuaTable result = new LuaTable();
                MinecraftServer server = context.mlua().server();
                if (server != null) {
                    int idx = 1;
                    for (class_3222 player : server.method_3760().method_14571()) {
                        result.set(idx++, LuaValue.valueOf(player.method_5477().getString()));
                    }
                }
                return result;
            }
        });

        table.set("BroadcastToPermission", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                String permission = args.checkjstring(2);
                String message = args.checkjstring(3);
                MinecraftServer server = context.mlua().server();
                if (server != null) {
                    class_2561 component = class_2561.method_43470(message);
                    for (class_3222 player : server.method_3760().method_14571()) {
                        // Recipients are chosen by the method_5687 check with the server's
                        // method_3798 value; the permission text matters only when empty, which
                        // sends to every online player.
                        if (player.method_5687(server.method_3798()) || permission.isEmpty()) {
                            player.method_43496(component);
                        }
                    }
                }
                return LuaValue.NONE;
            }
        });

        // Bound with the owner mod id so DestroyAll(ownerModId) can later drop just this mod's
        // listeners.
        table.set("OnMessage", MLuaLuaBindings.signalInstance(ON_MESSAGE, null, context.mlua().scheduler(), context.mlua().ownerModId()));

        return table;
    }
}
