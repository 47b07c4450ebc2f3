// Stand-in for Brigadier's ArgumentType: reads one typed argument value from a command line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * parse starts at the argument's first character and must leave the cursor right after the
 * argument (at a space or at the end); on failure it throws, and the caller resets the cursor.
 */
@FunctionalInterface
public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;
}
