/*
 * Builds the Lua "Commands" table with three functions. The first registers command definitions,
 * but only during the COMMANDS registration phase. The second lists the names the registry
 * currently holds. The third runs a command string on the active server. Register and Execute read
 * the shared context's mlua() state (phase, side, server) on every call, so their outcome depends
 * on when the script calls them.
 */
package dev.alrabex.modules.commands.Service;

import dev.alrabex.common.enums.RegistrationPhase;
import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.minecraft.command.MLuaCommandDefinition;
import dev.alrabex.minecraft.command.MLuaCommandRegistry;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

/** MLua service: {@code Commands} Lua table. */
public final class MLuaCommandsService implements MLuaService, LuaBackedService {
    private final MLuaService.Context context;

    public MLuaCommandsService(MLuaService.Context context) {
        this.context = context;
    }

    @Override
    public String name() {
        return "Commands";
    }

    @Override
    public LuaTable toLua() {
        LuaTable commands = new LuaTable();
        commands.set("__type", "Commands");
        commands.set("__side", "Both");

        commands.set("Register", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                String name = args.checkjstring(2);
                // The name is read first so the phase error can quote it. The check comes before
                // MLuaCommandRegistry.fromLua, so the definition table is never parsed outside the
                // COMMANDS phase.
                if (context.mlua().phase() != RegistrationPhase.COMMANDS) {
                    throw new LuaError("[MLua] Cannot register command '" + name + "': commands must be registered during run_commands(ctx) / RegisterCommandsEvent.");
                }
                MLuaCommandDefinition definition = MLuaCommandRegistry.fromLua(name, args.checktable(3));
                // On the client, only the definition's client callback is recorded under the name.
                // The full definition is registered only on the non-client side.
                if (context.mlua().isClient()) {
                    MLuaCommandRegistry.get().registerClientCallback(name, definition.clientCallback());
                } else {
                    MLuaCommandRegistry.get().register(definition);
                }
                return LuaValue.NONE;
            }
        });

        commands.set("GetRegisteredCommands", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                LuaTable result = new LuaTable();
                int index = 1;
                // Copies registry names into a 1-based Lua array in the registry's iteration
                // order.
                for (String name : MLuaCommandRegistry.get().names()) {
                    result.set(index++, name);
                }
                return result;
            }
        });

        commands.set("Execute", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // The server is checked before the command argument is read, so a missing server
                // is reported even when the argument is also bad.
                if (context.mlua().server() == null) {
                    throw new LuaError("[MLua] Commands:Execute requires an active server.");
                }
                String command = args.checkjstring(2);
                // The command runs with the source returned by method_3739(), not with any
                // caller-specific source. The integer returned by method_44252 is handed back to
                // Lua unchanged.
                int result = context.mlua().server().method_3734().method_44252(context.mlua().server().method_3739(), command);
                return LuaValue.valueOf(result);
            }
        });

        return commands;
    }
}
