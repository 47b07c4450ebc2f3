/*
 * Builds the Lua table passed as the first argument to command callbacks, with the keys Source,
 * IsPlayer, Position and Player and the functions Reply, Broadcast and Error. toLua fills the
 * table from a class_2168, and toClientLua fills it from the class_746 returned by
 * MLuaMinecraftClient.localPlayer(). Each function reads its text from the second Lua argument, so
 * scripts call it with colon syntax such as ctx:Reply(text). A value there that is neither a
 * string nor a number raises a Lua error.
 */
package dev.alrabex.minecraft.command;

import dev.alrabex.mc.impl.entity.MCLocalPlayerImpl;
import dev.alrabex.mc.impl.entity.MCServerPlayerImpl;
import dev.alrabex.minecraft.client.MLuaMinecraftClient;
import dev.alrabex.modules.players.Class.MLuaPlayerWrapper;

import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_746;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public final class MLuaCommandContext {
    private MLuaCommandContext() {
    }

    public static LuaTable toLua(class_2168 source) {
        LuaTable ctx = new LuaTable();
        ctx.set("Source", source.method_9214());
        ctx.set("IsPlayer", LuaValue.valueOf(source.method_43737()));
        ctx.set("Position", MLuaPlayerWrapper.positionTable(source.method_9222().field_1352, source.method_9222().field_1351, source.method_9222().field_1350));
        // Player is set only when method_43737() is true and method_44023() is non-null. Otherwise
        // it is nil, so scripts must check it before use.
        if (source.method_43737() && source.method_44023() != null) {
            ctx.set("Player", MLuaPlayerWrapper.playerTable(MCServerPlayerImpl.fromReal(source.method_44023())));
        } else {
            ctx.set("Player", LuaValue.NIL);
        }
        ctx.set("Reply", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                source.method_9226(() -> class_2561.method_43470(args.checkjstring(2)), false);
                return LuaValue.NONE;
            }
        });
        ctx.set("Broadcast", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // Unlike Reply, this sends through method_9211().method_3760() rather than through
                // the source itself.
                source.method_9211().method_3760().method_43514(class_2561.method_43470(args.checkjstring(2)), false);
                return LuaValue.NONE;
            }
        });
        ctx.set("Error", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                source.method_9213(class_2561.method_43470(args.checkjstring(2)));
                return LuaValue.NONE;
            }
        });
        return ctx;
    }

    public static LuaTable toClientLua() {
        // Read once when the table is built, so Source, Position and Player are snapshots of that
        // moment. This can throw IllegalStateException when the client object cannot be resolved.
        class_746 player = MLuaMinecraftClient.localPlayer();
        LuaTable ctx = new LuaTable();
        // Without a player, Source is the string client and Position is 0, 0, 0.
        ctx.set("Source", LuaValue.valueOf(player != null ? player.method_5477().getString() : "client"));
        ctx.set("IsPlayer", LuaValue.valueOf(player != null));
        ctx.set("Position", player != null
            ? MLuaPlayerWrapper.positionTable(player.method_23317(), player.method_23318(), player.method_23321())
            : MLuaPlayerWrapper.positionTable(0.0, 0.0, 0.0));
        ctx.set("Player", player != null
            ? MLuaPlayerWrapper.localPlayerTable(MCLocalPlayerImpl.fromReal(player))
            : LuaValue.NIL);
        ctx.set("Reply", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // The player is looked up again on each call, and the text is dropped silently
                // when none is available. Broadcast and Error below behave the same way as Reply
                // here.
                class_746 current = MLuaMinecraftClient.localPlayer();
                if (current != null) {
                    current.method_7353(class_2561.method_43470(args.checkjstring(2)), false);
                }
                return LuaValue.NONE;
            }
        });
        ctx.set("Broadcast", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                class_746 current = MLuaMinecraftClient.localPlayer();
                if (current != null) {
                    current.method_7353(class_2561.method_43470(args.checkjstring(2)), false);
                }
                return LuaValue.NONE;
            }
        });
        ctx.set("Error", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                class_746 current = MLuaMinecraftClient.localPlayer();
                if (current != null) {
                    current.method_7353(class_2561.method_43470(args.checkjstring(2)), false);
                }
                return LuaValue.NONE;
            }
        });
        return ctx;
    }
}
