package dev.alrabex.minecraft.command;

import dev.alrabex.common.enums.CommandArgumentType;

/**
 * Holds one command argument's name and the CommandArgumentType used to parse it.
 */
public record MLuaCommandArgument(String name, CommandArgumentType type) {
}
