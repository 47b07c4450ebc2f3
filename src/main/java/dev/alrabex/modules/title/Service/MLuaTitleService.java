/*
 * Gives Lua scripts a Title table whose functions send title, subtitle, action-bar, clear, reset
 * and timing updates to one player. Each function first checks that the script runs on the server
 * side. It then turns its Lua player table into a class_3222 through extractPlayer, reads its
 * remaining arguments, and checks that field_13987 is not null, reporting that case as a
 * disconnected player. Finally it hands one new object built from the arguments to that field's
 * method_14364. Because fn turns any Java exception into a Lua error, a failed check stops the
 * call before anything is handed over.
 */
package dev.alrabex.modules.title.Service;

import dev.alrabex.common.enums.Side;
import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;

import java.util.function.Function;

import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_3222;
import net.minecraft.class_5888;
import net.minecraft.class_5894;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public final class MLuaTitleService implements MLuaService, LuaBackedService {

    private final Context context;

    public static void DestroyAll() {}

    public MLuaTitleService(Context context) { this.context = context; }

    @Override public String name() { return "Title"; }

    @Override
    public LuaTable toLua() {
        LuaTable t = new LuaTable();
        t.set("__type", "Title");
        // __side is only a label; requireServer does the real check on each call.
        t.set("__side", "Server");

        t.set("SetTitle", fn(args -> {
            // The side is read at call time, so a table built earlier still refuses to run
            // anywhere but the server.
            requireServer();

            // Argument 2 is the player table; index 1 is skipped as in a colon call.
            class_3222 player = extractPlayer(args.arg(2));

            String text = args.checkjstring(3);

            // Checked after the arguments are read, so bad arguments are reported before a missing
            // connection.
            if (player.field_13987 == null) {
                throw new LuaError("[MLua] Player is not connected");
            }

            player.field_13987.method_14364(
                    (class_2596) new class_5904(class_2561.method_43470(text))
            );

            return LuaValue.NONE;
        }));

        t.set("SetSubtitle", fn(args -> {
            requireServer();

            class_3222 player = extractPlayer(args.arg(2));

            String text = args.checkjstring(3);

            if (player.field_13987 == null) {
                throw new LuaError("[MLua] Player is not connected");
            }

            player.field_13987.method_14364(
                    (class_2596) new class_5903(class_2561.method_43470(text))
            );

            return LuaValue.NONE;
        }));

        t.set("SetActionBar", fn(args -> {
            requireServer();

            class_3222 player = extractPlayer(args.arg(2));

            String text = args.checkjstring(3);

            if (player.field_13987 == null) {
                throw new LuaError("[MLua] Player is not connected");
            }

            player.field_13987.method_14364(
                    (class_2596) new class_5894(class_2561.method_43470(text))
            );

            return LuaValue.NONE;
        }));

        t.set("ClearTitle", fn(args -> {
            requireServer();

            class_3222 player = extractPlayer(args.arg(2));

            if (player.field_13987 == null) {
                throw new LuaError("[MLua] Player is not connected");
            }

            // ClearTitle and ResetTitle differ only in this flag: false here, true in ResetTitle.
            player.field_13987.method_14364(
                    (class_2596) new class_5888(false)
            );

            return LuaValue.NONE;
        }));

        t.set("ResetTitle", fn(args -> {
            requireServer();

            class_3222 player = extractPlayer(args.arg(2));

            if (player.field_13987 == null) {
                throw new LuaError("[MLua] Player is not connected");
            }

            player.field_13987.method_14364(
                    (class_2596) new class_5888(true)
            );

            return LuaValue.NONE;
        }));

        t.set("SetTitleAnimation", fn(args -> {
            requireServer();

            class_3222 player = extractPlayer(args.arg(2));

            // For example, 1, 3 and 2 seconds become 20, 60 and 40 ticks; no range check is made
            // on the values.
            int fadeIn = args.checkint(3);

            int stay = args.checkint(4);

            int fadeOut = args.checkint(5);

            if (player.field_13987 == null) {
                throw new LuaError("[MLua] Player is not connected");
            }

            // Durations are taken in seconds and sent in ticks (20 per second).
            player.field_13987.method_14364(
                    (class_2596) new class_5905(fadeIn * 20, stay * 20, fadeOut * 20)
            );

            return LuaValue.NONE;
        }));

        return t;
    }

    /**
     * Called first in every function, so nothing else is read or sent on the wrong side.
     */
    private void requireServer() {
        if (context.mlua().side() != Side.SERVER) {
            throw new LuaError("[MLua] Title service methods are server-side only");
        }
    }

    /**
     * Accepts only a table whose __entity field holds a class_1657 userdata that is also a
     * class_3222. A non-table raises checktable's error, and a missing or other __entity gives the
     * Player-table error. A class_1657 of another type names its class in the error message.
     */
    private static class_3222 extractPlayer(LuaValue playerVal) {
        LuaTable t = playerVal.checktable();
        LuaValue entityObj = t.get("__entity");

        if (entityObj.isuserdata(class_1657.class)) {
            class_1657 player = (class_1657) entityObj.checkuserdata(class_1657.class);

            if (player instanceof class_3222 serverPlayer) {
                return serverPlayer;
            }

            throw new LuaError("[MLua] Expected a ServerPlayer, got " + player.getClass().getSimpleName());
        }

        throw new LuaError("[MLua] Expected a Player table");
    }

    private static VarArgFunction fn(Function<Varargs, LuaValue> body) {
        // Same error wrapping as the texture service: LuaErrors are rethrown as they are, and
        // other exceptions get the [MLua] prefix.
        return new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                try {
                    return (Varargs) body.apply(args);
                } catch (LuaError e) {
                    throw e;
                } catch (Exception e) {
                    throw new LuaError("[MLua] " + e.getMessage());
                }
            }
        };
    }
}
