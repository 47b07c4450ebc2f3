package dev.alrabex.minecraft.command;

import java.util.List;

import org.luaj.vm2.LuaValue;

/**
 * Holds one parsed command: its name, description, permission, ordered arguments, aliases, and
 * server and client callbacks.
 */
public record MLuaCommandDefinition(
    String name,
    String description,
    int permission,
    List<MLuaCommandArgument> arguments,
    List<String> aliases,
    LuaValue callback,
    LuaValue clientCallback
) {
}
