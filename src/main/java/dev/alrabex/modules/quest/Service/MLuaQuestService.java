/*
 * Exposes a server-side Lua quest API: quest definitions live in a static map keyed by quest id,
 * and per-player progress lives in a static map from player UUID to a class_2487 compound. Each
 * Lua method is wrapped by fn, which turns Java exceptions into LuaError, begins with
 * requireServer, and resolves its Player argument through extractPlayer. Progress is a three-level
 * chain: the PLAYER_DATA entry, then the compound under NBT_KEY, then one compound per quest id
 * holding objective values plus the __started and __completed flags. Writers fetch down this
 * chain, change the quest compound, then store it and the NBT_KEY compound back into their
 * parents.
 */
package dev.alrabex.modules.quest.Service;

import dev.alrabex.common.enums.Side;
import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_3222;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public final class MLuaQuestService implements MLuaService, LuaBackedService {

    /**
     * Quest definitions keyed by id, static so all service instances share them; DestroyAll
     * empties this map only and leaves PLAYER_DATA as it is.
     */
    private static final ConcurrentHashMap<String, LuaTable> quests = new ConcurrentHashMap<>();

    public static void DestroyAll() {
        quests.clear();
    }

    /**
     * Per-player progress keyed by the UUID from method_5667; an entry is created on first access
     * by any player method, the read-only ones included.
     */
    private static final Map<UUID, class_2487> PLAYER_DATA = new ConcurrentHashMap<>();
    private static final String NBT_KEY = "mlua_quests";

    private final Context context;

    public MLuaQuestService(Context context) {
        this.context = context;
    }

    @Override
    public String name() {
        return "Quest";
    }

    @Override
    public LuaTable toLua() {
        var t = new LuaTable();
        t.set("__type", "Quest");
        t.set("__side", "Server");

        t.set("CreateQuest", fn(args -> {
            // Every method checks the side before reading any argument, so off the server nothing
            // is read or written.
            requireServer();
            String questId = args.checkjstring(2);
            String title = args.checkjstring(3);
            String description = args.checkjstring(4);
            LuaTable def = new LuaTable();
            def.set("Id", LuaValue.valueOf(questId));
            def.set("Title", LuaValue.valueOf(title));
            def.set("Description", LuaValue.valueOf(description));
            // A repeated id replaces the previous definition, and the stored table itself is
            // returned to Lua, so later edits to it change the stored definition.
            quests.put(questId, def);
            return def;
        }));

        t.set("RemoveQuest", fn(args -> {
            requireServer();
            String questId = args.checkjstring(2);
            // Removing a definition leaves any player progress stored for that id in PLAYER_DATA.
            quests.remove(questId);
            return LuaValue.NONE;
        }));

        t.set("GetQuest", fn(args -> {
            requireServer();
            String questId = args.checkjstring(2);
            LuaTable def = quests.get(questId);
            return def != null ? def : LuaValue.NIL;
        }));

        t.set("GetQuests", fn(args -> {
            requireServer();
            LuaTable result = new LuaTable();
            for (var entry : quests.entrySet()) {
                // The result is keyed by quest id rather than being a Lua array, and holds the
                // stored definition tables themselves.
                result.set(entry.getKey(), entry.getValue());
            }
            return result;
        }));

        t.set("SetObjective", fn(args -> {
            requireServer();
            class_3222 player = extractPlayer(args.arg(2));
            String questId = args.checkjstring(3);
            String objectiveKey = args.checkjstring(4);
            // Only a boolean or a number progress is stored; any other value, nil included, stores
            // nothing, though the compounds are still written back.
            LuaValue progress = args.arg(5);

            // Walks PLAYER_DATA, then NBT_KEY, then questId; the two method_10566 calls below
            // store the quest compound and then the NBT_KEY compound into their parents, inner
            // level first.
            class_2487 persistentData = PLAYER_DATA.computeIfAbsent(player.method_5667(), k -> new class_2487());
            class_2487 playerQuests = persistentData.method_10562(NBT_KEY);
            class_2487 questData = playerQuests.method_10562(questId);

            if (progress.isboolean()) {
                questData.method_10556(objectiveKey, progress.checkboolean());
            } else if (progress.isnumber()) {
                // Numbers always go through the double setter, so an integer progress such as 3 is
                // written as the double 3.0.
                questData.method_10549(objectiveKey, progress.checkdouble());
            }

            playerQuests.method_10566(questId, questData);
            persistentData.method_10566(NBT_KEY, playerQuests);
            return LuaValue.NONE;
        }));

        t.set("GetObjective", fn(args -> {
            requireServer();
            class_3222 player = extractPlayer(args.arg(2));
            String questId = args.checkjstring(3);
            String objectiveKey = args.checkjstring(4);

            class_2487 persistentData = PLAYER_DATA.computeIfAbsent(player.method_5667(), k -> new class_2487());
            class_2487 playerQuests = persistentData.method_10562(NBT_KEY);
            class_2487 questData = playerQuests.method_10562(questId);

            // Returns nil when the key is absent; a key that passes the method_10573 check with 1
            // is read as a boolean through method_10577, and any other key through method_10574.
            if (!questData.method_10545(objectiveKey)) return LuaValue.NIL;
            if (questData.method_10573(objectiveKey, 1)) {
                return LuaValue.valueOf(questData.method_10577(objectiveKey));
            } else {
                return LuaValue.valueOf(questData.method_10574(objectiveKey));
            }
        }));

        t.set("GetObjectives", fn(args -> {
            requireServer();
            class_3222 player = extractPlayer(args.arg(2));
            String questId = args.checkjstring(3);

            class_2487 persistentData = PLAYER_DATA.computeIfAbsent(player.method_5667(), k -> new class_2487());
            class_2487 playerQuests = persistentData.method_10562(NBT_KEY);
            class_2487 questData = playerQuests.method_10562(questId);

            LuaTable result = new LuaTable();
            for (String key : questData.method_10541()) {
                // The __started and __completed flags share the quest compound with objectives, so
                // they are skipped here; GetPlayerQuests does not skip them.
                if (key.equals("__started") || key.equals("__completed")) continue;
                if (questData.method_10573(key, 1)) {
                    result.set(key, LuaValue.valueOf(questData.method_10577(key)));
                } else {
                    result.set(key, LuaValue.valueOf(questData.method_10574(key)));
                }
            }
            return result;
        }));

        t.set("StartQuest", fn(args -> {
            requireServer();
            class_3222 player = extractPlayer(args.arg(2));
            String questId = args.checkjstring(3);

            // Starting an undefined quest returns false and stores nothing; starting an already
            // started quest sets the flag again and still returns true.
            if (!quests.containsKey(questId)) return LuaValue.valueOf(false);

            class_2487 persistentData = PLAYER_DATA.computeIfAbsent(player.method_5667(), k -> new class_2487());
            class_2487 playerQuests = persistentData.method_10562(NBT_KEY);
            class_2487 questData = playerQuests.method_10562(questId);

            questData.method_10556("__started", true);
            playerQuests.method_10566(questId, questData);
            persistentData.method_10566(NBT_KEY, playerQuests);
            return LuaValue.valueOf(true);
        }));

        t.set("CompleteQuest", fn(args -> {
            requireServer();
            class_3222 player = extractPlayer(args.arg(2));
            String questId = args.checkjstring(3);

            if (!quests.containsKey(questId)) return LuaValue.valueOf(false);

            class_2487 persistentData = PLAYER_DATA.computeIfAbsent(player.method_5667(), k -> new class_2487());
            class_2487 playerQuests = persistentData.method_10562(NBT_KEY);
            class_2487 questData = playerQuests.method_10562(questId);

            // Completion needs a defined quest whose __started flag is true; __completed is not
            // checked, so completing twice returns true both times.
            if (!questData.method_10577("__started")) return LuaValue.valueOf(false);

            questData.method_10556("__completed", true);
            playerQuests.method_10566(questId, questData);
            persistentData.method_10566(NBT_KEY, playerQuests);
            return LuaValue.valueOf(true);
        }));

        t.set("IsQuestStarted", fn(args -> {
            requireServer();
            class_3222 player = extractPlayer(args.arg(2));
            String questId = args.checkjstring(3);

            class_2487 persistentData = PLAYER_DATA.computeIfAbsent(player.method_5667(), k -> new class_2487());
            class_2487 playerQuests = persistentData.method_10562(NBT_KEY);
            class_2487 questData = playerQuests.method_10562(questId);

            // The definitions map is not consulted here, so flags stored for a removed quest are
            // still reported.
            return LuaValue.valueOf(questData.method_10577("__started"));
        }));

        t.set("IsQuestCompleted", fn(args -> {
            requireServer();
            class_3222 player = extractPlayer(args.arg(2));
            String questId = args.checkjstring(3);

            class_2487 persistentData = PLAYER_DATA.computeIfAbsent(player.method_5667(), k -> new class_2487());
            class_2487 playerQuests = persistentData.method_10562(NBT_KEY);
            class_2487 questData = playerQuests.method_10562(questId);

            return LuaValue.valueOf(questData.method_10577("__completed"));
        }));

        t.set("GetPlayerQuests", fn(args -> {
            requireServer();
            class_3222 player = extractPlayer(args.arg(2));

            class_2487 persistentData = PLAYER_DATA.computeIfAbsent(player.method_5667(), k -> new class_2487());
            class_2487 allQuests = persistentData.method_10562(NBT_KEY);

            LuaTable result = new LuaTable();
            // Each stored quest id maps to a table of all its keys, objectives and both flags
            // alike, read with the same type check as GetObjective.
            for (String questId : allQuests.method_10541()) {
                class_2487 questData = allQuests.method_10562(questId);
                LuaTable progress = new LuaTable();
                for (String key : questData.method_10541()) {
                    if (questData.method_10573(key, 1)) {
                        progress.set(key, LuaValue.valueOf(questData.method_10577(key)));
                    } else {
                        progress.set(key, LuaValue.valueOf(questData.method_10574(key)));
                    }
                }
                result.set(questId, progress);
            }
            return result;
        }));

        return t;
    }

    private void requireServer() {
        // Throws a LuaError unless this service runs on the SERVER side, matching the Server value
        // set in __side.
        if (this.context.mlua().side() != Side.SERVER) {
            throw new LuaError("[MLua] Quest service methods are server-side only");
        }
    }

    private static class_3222 extractPlayer(LuaValue playerVal) {
        // The argument must be a table whose __entity field is userdata of class_1657; that value
        // is then cast to class_3222, and a failing cast reaches Lua as a LuaError through fn.
        LuaTable t = playerVal.checktable();
        LuaValue entityObj = t.get("__entity");
        if (entityObj.isuserdata(class_1657.class)) {
            return (class_3222) entityObj.checkuserdata(class_1657.class);
        }
        throw new LuaError("[MLua] Expected a Player table");
    }

    /**
     * Wraps a lambda as a Lua function: a LuaError passes through unchanged, and any other
     * exception becomes a LuaError whose message is the exception's message prefixed with [MLua].
     */
    private static VarArgFunction fn(Function<Varargs, LuaValue> body) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                try {
                    return body.apply(args);
                } catch (LuaError e) {
                    throw e;
                } catch (Exception e) {
                    throw new LuaError("[MLua] " + e.getMessage());
                }
            }
        };
    }
}
