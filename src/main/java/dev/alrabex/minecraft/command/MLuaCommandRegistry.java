/*
 * Keeps one shared registry of Lua-defined commands and turns each into Brigadier nodes. fromLua
 * checks a script's table and builds an MLuaCommandDefinition from it, register stores that
 * definition by name, and attach registers every stored command and its aliases on a
 * CommandDispatcher. When a command runs, execute reads each typed argument into a Lua table and
 * calls run. If run_client is a function and method_44023() is non-null, execute then sends the
 * arguments through MLuaNetworkManager. executeClient takes a command name and network values,
 * looks up the function stored by registerClientCallback, and rebuilds the named-argument table.
 */
package dev.alrabex.minecraft.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.alrabex.common.enums.CommandArgumentType;
import dev.alrabex.core.MLuaLogger;
import dev.alrabex.core.engine.LuaJEngineBackend;
import dev.alrabex.math.MLuaVector;
import dev.alrabex.mc.impl.entity.MCServerPlayerImpl;
import dev.alrabex.minecraft.client.MLuaMinecraftClient;
import dev.alrabex.minecraft.network.MLuaNetworkManager;
import dev.alrabex.minecraft.network.MLuaNetworkSerializer;
import dev.alrabex.minecraft.network.MLuaNetworkValue;
import dev.alrabex.modules.players.Class.MLuaPlayerWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2181;
import net.minecraft.class_2186;
import net.minecraft.class_2232;
import net.minecraft.class_2262;
import net.minecraft.class_2277;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_746;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

public final class MLuaCommandRegistry {
    private static final MLuaCommandRegistry INSTANCE = new MLuaCommandRegistry();
    /**
     * Command names and aliases must start with a lowercase letter, digit or underscore, followed
     * by up to 63 characters that may also include hyphens. For example, my-cmd matches, while
     * -cmd and Cmd do not.
     */
    private static final Pattern COMMAND_NAME = Pattern.compile("[a-z0-9_][a-z0-9_-]{0,63}");
    /**
     * Argument names allow mixed case but no hyphen, and must be 1 to 64 characters long.
     */
    private static final Pattern ARGUMENT_NAME = Pattern.compile("[A-Za-z0-9_]{1,64}");

    /**
     * Keyed by command name. The insertion order kept here is the order attach registers the
     * commands.
     */
    private final Map<String, MLuaCommandDefinition> commands = new LinkedHashMap<>();
    /**
     * Filled only by registerClientCallback and emptied only by clearClientCallbacks,
     * independently of commands.
     */
    private final Map<String, LuaValue> clientCallbacks = new LinkedHashMap<>();

    public static MLuaCommandRegistry get() {
        return INSTANCE;
    }

    public void clear() {
        // Leaves clientCallbacks untouched. It affects only later attach calls, not nodes already
        // added to a dispatcher.
        commands.clear();
    }

    public void clearClientCallbacks() {
        clientCallbacks.clear();
    }

    public void register(MLuaCommandDefinition definition) {
        validateCommandName(definition.name());
        // A second registration under the same name is rejected instead of replacing the first, so
        // clear() must come before registering it again.
        if (commands.containsKey(definition.name())) {
            throw new LuaError("[MLua] Duplicate command registration: " + definition.name());
        }
        commands.put(definition.name(), definition);
    }

    public void registerClientCallback(String name, LuaValue callback) {
        validateCommandName(name);
        // A non-function value changes nothing and raises no error. A function replaces any
        // earlier entry for the name.
        if (callback.isfunction()) {
            clientCallbacks.put(name, callback);
        }
    }

    public List<String> names() {
        // Returns an unmodifiable copy, so later registrations do not show up in it.
        return List.copyOf(commands.keySet());
    }

    public void attach(CommandDispatcher<class_2168> dispatcher) {
        for (MLuaCommandDefinition definition : commands.values()) {
            // The main node must be registered before its aliases, because each alias looks it up
            // by name on the dispatcher root.
            dispatcher.register(build(definition));
            for (String alias : definition.aliases()) {
                // Each alias is a literal with the same permission check. It executes the main
                // node's command when given no arguments, and it redirects to the main node so
                // that argument parsing continues there.
                dispatcher.register(
                    class_2170.method_9247(alias)
                        .requires(source -> source.method_9259(definition.permission()))
                        .executes(dispatcher.getRoot().getChild(definition.name()).getCommand())
                        .redirect(dispatcher.getRoot().getChild(definition.name()))
                );
            }
        }
    }

    private LiteralArgumentBuilder<class_2168> build(MLuaCommandDefinition definition) {
        LiteralArgumentBuilder<class_2168> root = class_2170.method_9247(definition.name())
            .requires(source -> source.method_9259(definition.permission()));

        if (definition.arguments().isEmpty()) {
            // With no arguments, the literal itself executes.
            root.executes(context -> execute(definition, context));
            return root;
        }

        // Arguments are nested in order; only the last one executes
        List<RequiredArgumentBuilder<class_2168, ?>> chain = new ArrayList<>();
        for (MLuaCommandArgument argument : definition.arguments()) {
            chain.add(class_2170.method_9244(argument.name(), brigadierType(argument.type())));
        }
        // Only the last argument node can execute, so Brigadier rejects a partial argument list as
        // incomplete.
        chain.get(chain.size() - 1).executes(context -> execute(definition, context));
        // Nodes are linked from the end backwards because then() builds the child node at the
        // moment it is called. For arguments a, b and c, c is placed into b first and then the
        // finished b into a, giving root, a, b, c. Linking in forward order would build b before c
        // was attached.
        for (int i = chain.size() - 2; i >= 0; i--) {
            chain.get(i).then(chain.get(i + 1));
        }
        root.then(chain.get(0));
        return root;
    }

    private ArgumentType<?> brigadierType(CommandArgumentType type) {
        // STRING accepts one word, while GREEDY_STRING consumes the rest of the input, so it only
        // works as the last argument.
        return switch (type) {
            case STRING -> StringArgumentType.word();
            case GREEDY_STRING -> StringArgumentType.greedyString();
            case INTEGER -> IntegerArgumentType.integer();
            case NUMBER -> DoubleArgumentType.doubleArg();
            case BOOLEAN -> BoolArgumentType.bool();
            case PLAYER -> class_2186.method_9305();
            case PLAYERS -> class_2186.method_9308();
            case BLOCK_POS -> class_2262.method_9698();
            case VEC3 -> class_2277.method_9737();
            case RESOURCE_LOCATION -> class_2232.method_9441();
            case DIMENSION -> class_2181.method_9288();
        };
    }

    private int execute(MLuaCommandDefinition definition, CommandContext<class_2168> commandContext) {
        try {
            // Arguments are read before either callback runs, so a read failure means neither
            // callback runs.
            LuaTable args = argsTable(definition, commandContext);
            if (definition.callback().isfunction()) {
                definition.callback().invoke(LuaValue.varargsOf(new LuaValue[]{MLuaCommandContext.toLua(commandContext.getSource()), args}));
            }
            // The client send happens after run, so an exception thrown by run prevents it.
            if (definition.clientCallback().isfunction() && commandContext.getSource().method_44023() != null) {
                MLuaNetworkManager.get().sendCommandToClient(
                    commandContext.getSource().method_44023(),
                    definition.name(),
                    clientArguments(definition, commandContext)
                );
            }
            // Returns 1 on success and 0 after any exception. A failure is logged and its message
            // is sent through method_9213 rather than rethrown to Brigadier.
            return 1;
        } catch (Exception e) {
            MLuaLogger.LOGGER.error("MLua command '{}' failed", definition.name(), e);
            commandContext.getSource().method_9213(class_2561.method_43470("[MLua] Command failed: " + e.getMessage()));
            return 0;
        }
    }

    public void executeClient(String commandName, List<MLuaNetworkValue> arguments) {
        LuaValue callback = clientCallbacks.get(commandName);
        // A name with no stored function is ignored silently.
        if (callback == null || !callback.isfunction()) {
            return;
        }
        try {
            LuaTable args = new LuaTable();
            LuaValue[] luaArgs = MLuaNetworkSerializer.toLuaArray(arguments);
            for (int i = 0; i < luaArgs.length; i++) {
                LuaValue entry = luaArgs[i];
                // Only table entries with a string __argName are kept, matching what
                // clientArguments builds, and other values are dropped. For example, {__argName =
                // "count", value = 3} becomes args.count = 3.
                if (entry.istable()) {
                    LuaTable table = entry.checktable();
                    LuaValue name = table.get("__argName");
                    if (name.isstring()) {
                        args.set(name.tojstring(), table.get("value"));
                    }
                }
            }
            // toClientLua runs inside the try, so a failure to resolve the client is also caught
            // and logged.
            callback.invoke(LuaValue.varargsOf(new LuaValue[]{MLuaCommandContext.toClientLua(), args}));
        } catch (Exception e) {
            MLuaLogger.LOGGER.error("MLua client command '{}' failed", commandName, e);
            // The error reaches the local player's chat only if a player exists; otherwise it is
            // only logged.
            class_746 player = MLuaMinecraftClient.localPlayer();
            if (player != null) {
                player.method_7353(class_2561.method_43470("[MLua] Client command failed: " + e.getMessage()), false);
            }
        }
    }

    private LuaTable argsTable(MLuaCommandDefinition definition, CommandContext<class_2168> commandContext) throws CommandSyntaxException {
        LuaTable args = new LuaTable();
        for (MLuaCommandArgument argument : definition.arguments()) {
            switch (argument.type()) {
                case STRING, GREEDY_STRING -> args.set(argument.name(), StringArgumentType.getString(commandContext, argument.name()));
                case INTEGER -> args.set(argument.name(), IntegerArgumentType.getInteger(commandContext, argument.name()));
                case NUMBER -> args.set(argument.name(), LuaValue.valueOf(DoubleArgumentType.getDouble(commandContext, argument.name())));
                case BOOLEAN -> args.set(argument.name(), LuaValue.valueOf(BoolArgumentType.getBool(commandContext, argument.name())));
                case PLAYER -> {
                    class_3222 player = class_2186.method_9315(commandContext, argument.name());
                    args.set(argument.name(), MLuaPlayerWrapper.playerTable(MCServerPlayerImpl.fromReal(player)));
                }
                case PLAYERS -> {
                    // Players become a list indexed from 1, in the iteration order of the returned
                    // collection.
                    Collection<class_3222> players = class_2186.method_9312(commandContext, argument.name());
                    LuaTable list = new LuaTable();
                    int index = 1;
                    for (class_3222 player : players) {
                        list.set(index++, MLuaPlayerWrapper.playerTable(MCServerPlayerImpl.fromReal(player)));
                    }
                    args.set(argument.name(), list);
                }
                case BLOCK_POS -> {
                    class_2338 pos = class_2262.method_9696(commandContext, argument.name());
                    // Block positions become MLuaVector.vector3 values with integer coordinates,
                    // the same form VEC3 uses with fractional ones.
                    args.set(argument.name(), MLuaVector.vector3(pos.method_10263(), pos.method_10264(), pos.method_10260()));
                }
                case VEC3 -> {
                    class_243 vec = class_2277.method_9736(commandContext, argument.name());
                    args.set(argument.name(), MLuaVector.vector3(vec.field_1352, vec.field_1351, vec.field_1350));
                }
                case RESOURCE_LOCATION -> {
                    class_2960 id = class_2232.method_9443(commandContext, argument.name());
                    args.set(argument.name(), id.toString());
                }
                case DIMENSION -> {
                    class_3218 dimension = class_2181.method_9289(commandContext, argument.name());
                    // A dimension is exposed as the string form of method_27983().method_29177().
                    args.set(argument.name(), dimension.method_27983().method_29177().toString());
                }
            }
        }
        return args;
    }

    public static MLuaCommandDefinition fromLua(String name, LuaTable definition) {
        validateCommandName(name);
        // Each callback runs with the context of the commands script that registered it.
        LuaValue callback = LuaJEngineBackend.withDefiningContext(definition.get("run"));
        LuaValue clientCallback = LuaJEngineBackend.withDefiningContext(definition.get("run_client"));
        // Either run or run_client alone is enough, but at least one must be a function.
        if (!callback.isfunction() && !clientCallback.isfunction()) {
            throw new LuaError("[MLua] Command '" + name + "' requires a run and/or run_client function");
        }
        // A missing permission means 0, and a non-integer one raises a Lua error. A missing
        // description becomes the empty string.
        int permission = definition.get("permission").isnil() ? 0 : definition.get("permission").checkint();
        String description = definition.get("description").isnil() ? "" : definition.get("description").checkjstring();
        List<MLuaCommandArgument> arguments = parseArguments(name, definition.get("arguments"));
        // Unlike invalid arguments, bad aliases are dropped rather than raising an error.
        List<String> aliases = parseAliases(definition.get("aliases"));
        return new MLuaCommandDefinition(name, description, permission, arguments, aliases, callback, clientCallback);
    }

    // Each argument is sent as a table carrying its name and value
    private List<MLuaNetworkValue> clientArguments(MLuaCommandDefinition definition, CommandContext<class_2168> commandContext) throws CommandSyntaxException {
        List<MLuaNetworkValue> values = new ArrayList<>();
        for (MLuaCommandArgument argument : definition.arguments()) {
            LuaTable entry = new LuaTable();
            entry.set("__argName", argument.name());
            entry.set("value", clientArgumentValue(argument, commandContext));
            // Each entry is wrapped as a one-value Varargs, and only its first serialized value is
            // kept. The result is one network value per argument, in declaration order.
            values.add(MLuaNetworkSerializer.fromLuaArgs(LuaValue.varargsOf(new LuaValue[]{entry}), 1).get(0));
        }
        return values;
    }

    private LuaValue clientArgumentValue(MLuaCommandArgument argument, CommandContext<class_2168> commandContext) throws CommandSyntaxException {
        return switch (argument.type()) {
            case STRING, GREEDY_STRING -> LuaValue.valueOf(StringArgumentType.getString(commandContext, argument.name()));
            case INTEGER -> LuaValue.valueOf(IntegerArgumentType.getInteger(commandContext, argument.name()));
            case NUMBER -> LuaValue.valueOf(DoubleArgumentType.getDouble(commandContext, argument.name()));
            case BOOLEAN -> LuaValue.valueOf(BoolArgumentType.getBool(commandContext, argument.name()));
            case BLOCK_POS -> {
                class_2338 pos = class_2262.method_9696(commandContext, argument.name());
                yield MLuaVector.vector3(pos.method_10263(), pos.method_10264(), pos.method_10260());
            }
            case VEC3 -> {
                class_243 vec = class_2277.method_9736(commandContext, argument.name());
                yield MLuaVector.vector3(vec.field_1352, vec.field_1351, vec.field_1350);
            }
            case RESOURCE_LOCATION -> LuaValue.valueOf(class_2232.method_9443(commandContext, argument.name()).toString());
            case DIMENSION -> LuaValue.valueOf(class_2181.method_9289(commandContext, argument.name()).method_27983().method_29177().toString());
            // A command with run_client and a PLAYER or PLAYERS argument always fails here at run
            // time. execute catches the error, but only after run has already executed.
            case PLAYER, PLAYERS -> throw new LuaError("[MLua] run_client does not yet support player or players command arguments");
        };
    }

    private static List<String> parseAliases(LuaValue value) {
        List<String> aliases = new ArrayList<>();
        if (value.isnil()) {
            return aliases;
        }
        if (!value.istable()) {
            return aliases;
        }
        LuaTable table = value.checktable();
        // Reading stops at the first nil index, so {"a", nil, "b"} yields only a. Each value is
        // turned into a string, and values that fail COMMAND_NAME are skipped silently.
        for (int i = 1; !table.get(i).isnil(); i++) {
            String alias = table.get(i).tojstring();
            if (COMMAND_NAME.matcher(alias).matches()) {
                aliases.add(alias);
            }
        }
        return aliases;
    }

    private static List<MLuaCommandArgument> parseArguments(String commandName, LuaValue value) {
        List<MLuaCommandArgument> arguments = new ArrayList<>();
        if (value.isnil()) {
            return arguments;
        }
        if (!value.istable()) {
            throw new LuaError("[MLua] Command '" + commandName + "' arguments must be a table");
        }
        LuaTable table = value.checktable();
        // The same sequential scan stops at the first nil. Each entry must be a table with a name
        // matching ARGUMENT_NAME and a string type passed to CommandArgumentType.parse, or a Lua
        // error is raised.
        for (int i = 1; !table.get(i).isnil(); i++) {
            LuaTable arg = table.get(i).checktable();
            String name = arg.get("name").checkjstring();
            if (!ARGUMENT_NAME.matcher(name).matches()) {
                throw new LuaError("[MLua] Invalid command argument name: " + name);
            }
            arguments.add(new MLuaCommandArgument(
                name,
                CommandArgumentType.parse(arg.get("type").checkjstring())
            ));
        }
        return arguments;
    }

    private static void validateCommandName(String name) {
        // A null name also fails, and the message then shows null.
        if (name == null || !COMMAND_NAME.matcher(name).matches()) {
            throw new LuaError("[MLua] Invalid command name: " + name);
        }
    }
}
