/*
 * Builds a Lua table of getter and setter functions over the object returned by
 * player.method_31549(), which is fetched afresh on each call. Every setter writes one value and
 * then calls player.method_7355(). All the functions are wrapped so that a Java exception surfaces
 * as a LuaError with an [MLua] prefix.
 */
package dev.alrabex.minecraft.binding;

import dev.alrabex.core.service.MLuaServiceProperties;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_1657;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.ZeroArgFunction;

public final class MLuaPlayerAbilities {
    private MLuaPlayerAbilities() {}

    public static LuaTable abilitiesTable(class_1657 player) {
        LuaTable table = new LuaTable();

        table.rawset("GetWalkSpeed", luaFn(() ->
                LuaValue.valueOf(player.method_31549().method_7253())));
        // Setters are called with colon syntax, so the value is arg 2; the Lua number is narrowed
        // to float, and a non-number raises checkdouble's own Lua error.
        table.rawset("SetWalkSpeed", varArg(args -> {
            player.method_31549().method_7250((float) args.checkdouble(2));
            player.method_7355();
            return LuaValue.NONE;
        }));

        table.rawset("GetFlySpeed", luaFn(() ->
                LuaValue.valueOf(player.method_31549().method_7252())));
        table.rawset("SetFlySpeed", varArg(args -> {
            player.method_31549().method_7248((float) args.checkdouble(2));
            player.method_7355();
            return LuaValue.NONE;
        }));

        table.rawset("GetFlying", luaFn(() ->
                LuaValue.valueOf(player.method_31549().field_7479)));
        table.rawset("SetFlying", varArg(args -> {
            // checkboolean rejects nil and numbers with an error instead of coercing them to a
            // boolean.
            player.method_31549().field_7479 = args.checkboolean(2);
            player.method_7355();
            return LuaValue.NONE;
        }));

        table.rawset("GetMayFly", luaFn(() ->
                LuaValue.valueOf(player.method_31549().field_7478)));
        table.rawset("SetMayFly", varArg(args -> {
            player.method_31549().field_7478 = args.checkboolean(2);
            player.method_7355();
            return LuaValue.NONE;
        }));

        table.rawset("GetInstabuild", luaFn(() ->
                LuaValue.valueOf(player.method_31549().field_7477)));
        table.rawset("SetInstabuild", varArg(args -> {
            player.method_31549().field_7477 = args.checkboolean(2);
            player.method_7355();
            return LuaValue.NONE;
        }));

        table.rawset("GetInvulnerable", luaFn(() ->
                LuaValue.valueOf(player.method_31549().field_7480)));
        table.rawset("SetInvulnerable", varArg(args -> {
            player.method_31549().field_7480 = args.checkboolean(2);
            player.method_7355();
            return LuaValue.NONE;
        }));

        // The finished table goes through MLuaServiceProperties.attach, and callers receive
        // whatever that returns.
        return MLuaServiceProperties.attach(table);
    }

    private static LuaValue luaFn(Supplier<LuaValue> fn) {
        return new ZeroArgFunction() {
            @Override public LuaValue call() {
                // Any exception from the getter is rethrown as a LuaError that carries only its
                // message.
                try { return fn.get(); }
                catch (Exception e) { throw new LuaError("[MLua] " + e.getMessage()); }
            }
        };
    }

    private static LuaValue varArg(Function<Varargs, LuaValue> fn) {
        return new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                // LuaErrors pass through unchanged so argument-check messages keep their wording;
                // other exceptions get the [MLua] prefix.
                try { return fn.apply(args); }
                catch (LuaError e) { throw e; }
                catch (Exception e) { throw new LuaError("[MLua] " + e.getMessage()); }
            }
        };
    }
}
