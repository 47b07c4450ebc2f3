// Stand-in for Brigadier's StringArgumentType: a word, a possibly quoted string, or the rest of the line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private enum Kind { WORD, STRING, GREEDY }

    private final Kind kind;

    private StringArgumentType(Kind kind) {
        this.kind = kind;
    }

    /** One token up to the next space. */
    public static StringArgumentType word() {
        return new StringArgumentType(Kind.WORD);
    }

    /** A "quoted string" (may hold spaces) or one token. */
    public static StringArgumentType string() {
        return new StringArgumentType(Kind.STRING);
    }

    /** Everything left on the line. */
    public static StringArgumentType greedyString() {
        return new StringArgumentType(Kind.GREEDY);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String value;
        switch (kind) {
            case GREEDY -> {
                value = reader.getRemaining();
                reader.setCursor(reader.getString().length());
            }
            case STRING -> value = reader.readString();
            default -> value = reader.readUnquotedString();
        }
        if (value.isEmpty() && kind != Kind.STRING) {
            throw new CommandSyntaxException("Expected a string at position " + reader.getCursor());
        }
        return value;
    }
}
