// Stand-in for the game's class_2181 (intermediary name); plain state, not the game's code.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A dimension argument: the id of one of the server's levels. */
public class class_2181 implements ArgumentType<class_2960> {
    public static class_2181 method_9288() { return new class_2181(); }

    public static class_3218 method_9289(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        class_2960 id = context.getArgument(name, class_2960.class);
        class_3218 level = context.getSource().method_9211().level(id);
        if (level == null) throw new CommandSyntaxException("Unknown dimension: " + id);
        return level;
    }

    @Override
    public class_2960 parse(StringReader reader) throws CommandSyntaxException {
        return class_2232.readId(reader);
    }
}
