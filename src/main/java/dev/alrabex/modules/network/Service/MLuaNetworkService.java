/*
 * Exposes a Lua table of networking functions to MLua scripts: remote events looked up by name,
 * checks for whether the other side runs MLua, blocking and callback-based HTTP GET and POST, and
 * JSON encoding and decoding. Each call to toLua builds a fresh table whose closures capture this
 * service, so they share its context and its per-instance cache of remote tables. A remote table
 * pairs two signals with Fire functions, and each Fire function checks the script's side before
 * sending. Every HTTP call goes through http, which uses one shared HttpClient; the async variants
 * run it off-thread and hand the result back through onSideThread.
 */
package dev.alrabex.modules.network.Service;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dev.alrabex.common.enums.Side;
import dev.alrabex.core.MLuaContextView;
import dev.alrabex.core.engine.MLuaLuaBindings;
import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.minecraft.network.MLuaNetworkManager;
import dev.alrabex.minecraft.network.MLuaRemoteEvent;

import java.lang.reflect.Type;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_3222;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public final class MLuaNetworkService implements MLuaService, LuaBackedService {
    /**
     * Shared by every instance and every request; NORMAL follows redirects except from https to
     * http.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();

    /**
     * Supplies the script's MLuaContextView through mlua(), which gives the side, server and
     * scheduler used below.
     */
    private final Context context;
    /**
     * Keyed by remote name; GetRemote fills it, so repeated lookups of one name return the same
     * Lua table, with the same signal wrappers, for the lifetime of this service.
     */
    private final Map<String, LuaTable> remoteTables = new HashMap<>();

    public MLuaNetworkService(Context context) {
        this.context = context;
    }

    @Override public String name() { return "Network"; }

    @Override
    public LuaTable toLua() {
        // Arguments are read from index 2 because a colon call such as Network:HttpGet(url) passes
        // the table itself as argument 1.
        LuaTable table = new LuaTable();
        table.set("__type", "Network");
        table.set("__side", "Both");
        table.set("GetRemote", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                String name = args.checkjstring(2);
                // Validation runs first, so a malformed name is rejected by the manager before any
                // cache lookup.
                MLuaNetworkManager.get().validateRemoteName(name);
                // computeIfAbsent stores nothing when the lambda throws, so a remote that is not
                // yet registered is looked up again on the next call and the failure is not
                // cached.
                return remoteTables.computeIfAbsent(name, key -> {
                    MLuaRemoteEvent remote = MLuaNetworkManager.get().getRemote(key);
                    if (remote == null) throw new LuaError("[MLua] Remote '" + key + "' not found");
                    return remoteTable(remote, context.mlua());
                });
            }
        });
        table.set("IsServerAvailable", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                return LuaValue.valueOf(MLuaNetworkManager.get().hasServerMLua());
            }
        });
        table.set("IsClientAvailable", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // Only server scripts may ask, since the answer is per player; argument 2 must be
                // a player wrapper table, which resolvePlayer turns into a class_3222.
                MLuaRemoteEvent.requireSide(context.mlua().side(), Side.SERVER, "IsClientAvailable");
                return LuaValue.valueOf(MLuaNetworkManager.get().hasClientMLua(resolvePlayer(context.mlua(), args.arg(2))));
            }
        });
        table.set("HttpGet", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // Blocks the calling script thread until the response arrives or the 30-second
                // timeout set in http expires; any failure reaches the script as a LuaError.
                return LuaValue.valueOf(MLuaNetworkService.this.http("GET", args.checkjstring(2), null));
            }
        });
        table.set("HttpPost", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // A missing body argument becomes an empty string, so HttpPost(url) still sends a
                // POST with no content.
                return LuaValue.valueOf(MLuaNetworkService.this.http("POST", args.checkjstring(2), args.optjstring(3, "")));
            }
        });
        table.set("HttpGetAsync", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                String url = args.checkjstring(2);
                // The callback is not checked here; a non-function value fails only when the
                // result is delivered on the side thread.
                LuaValue callback = args.arg(3);
                // Runs on the common ForkJoin pool. The result is posted back to the thread of the
                // script's side (onSideThread), so the Lua callback is not called from the pool
                // thread. The callback gets (true, body) or (false, message).
                CompletableFuture.runAsync(() -> {
                    try {
                        // The catch below also takes the LuaError from http, so a bad scheme
                        // reaches the callback as (false, message) and is not thrown to the
                        // caller.
                        String body = MLuaNetworkService.this.http("GET", url, null);
                        MLuaNetworkService.this.onSideThread(() -> callback.invoke(LuaValue.TRUE, LuaValue.valueOf(body)));
                    } catch (Exception e) {
                        MLuaNetworkService.this.onSideThread(() -> callback.invoke(LuaValue.FALSE, LuaValue.valueOf(e.getMessage())));
                    }
                });
                // Returns at once with no values; the outcome reaches the script only through the
                // callback.
                return LuaValue.NONE;
            }
        });
        table.set("HttpPostAsync", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                String url = args.checkjstring(2);
                String body = args.optjstring(3, "");
                // The argument layout is (self, url, body, callback); the body defaults to "" as
                // in HttpPost, which puts the callback at index 4.
                LuaValue callback = args.arg(4);
                CompletableFuture.runAsync(() -> {
                    try {
                        String result = MLuaNetworkService.this.http("POST", url, body);
                        MLuaNetworkService.this.onSideThread(() -> callback.invoke(LuaValue.TRUE, LuaValue.valueOf(result)));
                    } catch (Exception e) {
                        MLuaNetworkService.this.onSideThread(() -> callback.invoke(LuaValue.FALSE, LuaValue.valueOf(e.getMessage())));
                    }
                });
                return LuaValue.NONE;
            }
        });
        table.set("JSONEncode", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                LuaTable table = args.arg(2).checktable();
                Gson gson = new Gson();
                // Only a table is accepted; mapFromLua turns it into a string-keyed map, which
                // Gson writes as one JSON object.
                Map<String, Object> map = MLuaLuaBindings.mapFromLua(table);
                return LuaValue.valueOf(gson.toJson(map));
            }
        });
        table.set("JSONDecode", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                String text = args.checkjstring(2);
                Gson gson = new Gson();
                // With this type, Gson builds nested objects as maps and arrays as lists, which
                // jsonValue then walks.
                Type type = new TypeToken<Map<String, Object>>() {}.getType();
                Map<String, Object> map = gson.fromJson(text, type);
                // Gson returns null for input such as the literal null, and that becomes nil, not
                // an empty table.
                if (map == null) return LuaValue.NIL;
                return jsonToLua(map);
            }
        });
        return table;
    }

    /**
     * Serves both the blocking and the async entry points and turns every failure into a LuaError,
     * so callers handle a single exception type.
     */
    private String http(String method, String url, String body) {
        try {
            URI uri = URI.create(url);
            if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme())) {
                throw new LuaError("[MLua] Network HTTP URL must use http or https");
            }
            HttpRequest.Builder builder = HttpRequest.newBuilder(uri)
                    .header("User-Agent", "MLua/0.1")
                    .timeout(Duration.ofSeconds(30));
            // Any method other than "POST" becomes a GET; a null body is sent as an empty string.
            HttpRequest request = "POST".equals(method)
                    ? builder.POST(HttpRequest.BodyPublishers.ofString(body == null ? "" : body)).build()
                    : builder.GET().build();
            // The body is returned as text whatever the status code, because the status is never
            // inspected.
            return HTTP.send(request, HttpResponse.BodyHandlers.ofString()).body();
        } catch (LuaError e) {
            // Rethrown unchanged so that the scheme message above is not rewrapped as a request
            // failure.
            throw e;
        } catch (Exception e) {
            throw new LuaError("[MLua] Network HTTP request failed: " + e.getMessage());
        }
    }

    /** A server script's callback runs on the server's thread, a client script's on the client's. */
    private void onSideThread(Runnable task) {
        if (context.mlua().isServer()) context.mlua().server().execute(task);
        else net.minecraft.class_310.method_1551().execute(task);
    }

    private LuaTable jsonToLua(Map<String, Object> map) {
        // Each JSON key becomes a string key of the new table, and each value goes through
        // jsonValue, which recurses back here for nested objects.
        LuaTable result = new LuaTable();
        map.forEach((key, value) -> result.set(key, jsonValue(value)));
        return result;
    }

    private LuaValue jsonValue(Object value) {
        // Nested objects recurse into their own table and arrays into a list table. Gson hands
        // every number over as a Number, which is stored as a Lua number; JSON null is nil.
        if (value instanceof Map<?, ?> nested) {
            return jsonToLua((Map<String, Object>) nested);
        } else if (value instanceof List<?> list) {
            LuaTable array = new LuaTable();
            // Lua lists start at 1, so element i of the JSON array lands at key i + 1; for [10,
            // 20] that gives {[1] = 10, [2] = 20}.
            for (int i = 0; i < list.size(); i++) array.set(i + 1, jsonValue(list.get(i)));
            return array;
        } else if (value instanceof Number n) {
            return LuaValue.valueOf(n.doubleValue());
        } else if (value instanceof Boolean b) {
            return b ? LuaValue.TRUE : LuaValue.FALSE;
        }
        // Strings, the one Gson value kind left, become Lua strings through String.valueOf.
        return value == null ? LuaValue.NIL : LuaValue.valueOf(String.valueOf(value));
    }

    private LuaTable remoteTable(MLuaRemoteEvent remote, MLuaContextView mlua) {
        // Builds the table that GetRemote caches. Both signals are wrapped with the script's
        // scheduler, and each Fire function asserts the calling side with requireSide, then passes
        // the full argument list to the remote and returns its boolean result.
        LuaTable table = new LuaTable();
        table.set("OnServerEvent", MLuaLuaBindings.signalInstance(remote.serverEvent(), null, mlua.scheduler()));
        table.set("OnClientEvent", MLuaLuaBindings.signalInstance(remote.clientEvent(), null, mlua.scheduler()));
        table.set("FireServer", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                MLuaRemoteEvent.requireSide(mlua.side(), Side.CLIENT, "FireServer");
                return LuaValue.valueOf(remote.fireServer(args));
            }
        });
        table.set("FireServerOptional", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                MLuaRemoteEvent.requireSide(mlua.side(), Side.CLIENT, "FireServerOptional");
                // The Optional variants differ from the plain ones only by the extra true argument
                // passed to the remote.
                return LuaValue.valueOf(remote.fireServer(args, true));
            }
        });
        table.set("FireClient", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                MLuaRemoteEvent.requireSide(mlua.side(), Side.SERVER, "FireClient");
                // Argument 2 is the target player wrapper, which is resolved before sending, while
                // the whole argument list is still passed on.
                return LuaValue.valueOf(remote.fireClient(resolvePlayer(mlua, args.arg(2)), args));
            }
        });
        table.set("FireClientOptional", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                MLuaRemoteEvent.requireSide(mlua.side(), Side.SERVER, "FireClientOptional");
                return LuaValue.valueOf(remote.fireClient(resolvePlayer(mlua, args.arg(2)), args, true));
            }
        });
        table.set("FireAllClients", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                MLuaRemoteEvent.requireSide(mlua.side(), Side.SERVER, "FireAllClients");
                return LuaValue.valueOf(remote.fireAllClients(args));
            }
        });
        table.set("FireAllClientsOptional", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                MLuaRemoteEvent.requireSide(mlua.side(), Side.SERVER, "FireAllClientsOptional");
                return LuaValue.valueOf(remote.fireAllClients(args, true));
            }
        });
        return table;
    }

    private class_3222 resolvePlayer(MLuaContextView mlua, LuaValue value) {
        // Turns a Lua player wrapper into a class_3222 by reading its UUID string field and
        // looking that UUID up on the running server; IsClientAvailable and both FireClient
        // variants rely on it.
        if (!value.istable()) {
            throw new LuaError("[MLua] Network:FireClient expected an MLua player wrapper");
        }
        // A script running before a server exists, or without one, has nothing to look the UUID up
        // on.
        if (mlua.server() == null) {
            throw new LuaError("[MLua] Network:FireClient cannot resolve players before a server is available");
        }
        String uuid = value.checktable().get("UUID").checkjstring();
        class_3222 player = mlua.server().method_3760().method_14602(UUID.fromString(uuid));
        // A null result from the lookup is reported as the player not being online, with the UUID
        // in the message.
        if (player == null) {
            throw new LuaError("[MLua] Network:FireClient target player is not online: " + uuid);
        }
        return player;
    }
}
