// Stand-in for Brigadier's CommandDispatcher: the command tree, and parsing and running of a command line.
package com.mojang.brigadier;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

/**
 * A line is read word by word from the root (no leading '/'): at each node the literal children
 * are tried before the argument children, a child must end at a space or at the end of the line,
 * and its requirement must accept the source. A redirected node goes on with its target's
 * children. At the end of the line the last node's command runs (its redirect target's when it
 * has none). The first complete match wins; with none, the error found furthest along the line
 * is thrown.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Adds the command under the root (merging with one of the same name) and returns its node. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        return (LiteralCommandNode<S>) root.getChild(built.getName());
    }

    /** Parses the line and runs the matched command with the source; returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Failure failure = new Failure(input);
        Match<S> match = parseChildren(root, new StringReader(input), source, new LinkedHashMap<>(), failure);
        if (match == null) {
            throw new CommandSyntaxException(failure.message());
        }
        return match.command().run(new CommandContext<>(source, match.arguments()));
    }

    private record Match<S>(Command<S> command, Map<String, Object> arguments) {
    }

    /** Keeps the error found furthest along the line; at one position a bad value or a refused permission beats a mismatched word. */
    private static final class Failure {
        private final String input;
        private int cursor = -1;
        private int priority = -1;
        private String message;

        Failure(String input) {
            this.input = input;
        }

        void offer(int at, int rank, String text) {
            if (at > cursor || (at == cursor && rank > priority)) {
                cursor = at;
                priority = rank;
                message = text;
            }
        }

        String message() {
            return message != null ? message : "Unknown command: " + input;
        }
    }

    private Match<S> parseChildren(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments,
                                   Failure failure) {
        int start = reader.getCursor();
        for (int pass = 0; pass < 2; pass++) {
            for (CommandNode<S> child : node.getChildren()) {
                if ((child instanceof LiteralCommandNode) != (pass == 0)) {
                    continue;
                }
                reader.setCursor(start);
                Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
                try {
                    child.parse(reader, childArguments);
                } catch (CommandSyntaxException e) {
                    if (child instanceof LiteralCommandNode) {
                        failure.offer(start, 0, start == 0
                            ? "Unknown command: " + firstWord(reader.getString(), 0)
                            : "Unknown or incomplete command at position " + start + ": " + reader.getString().substring(start));
                    } else {
                        failure.offer(start, 1, "Invalid value for argument '" + child.getName() + "' at position " + start
                            + ": " + e.getMessage());
                    }
                    continue;
                }
                if (reader.canRead() && reader.peek() != ' ') {
                    failure.offer(reader.getCursor(), 1, "Expected a space at position " + reader.getCursor() + ": "
                        + reader.getString().substring(start));
                    continue;
                }
                if (!child.canUse(source)) {
                    failure.offer(start, 1, "You do not have permission to use '" + firstWord(reader.getString(), start) + "'");
                    continue;
                }
                CommandNode<S> next = child.getRedirect() != null ? child.getRedirect() : child;
                if (!reader.canRead()) {
                    Command<S> command = child.getCommand();
                    if (command != null) {
                        return new Match<>(command, childArguments);
                    }
                    failure.offer(reader.getCursor(), 1, "Incomplete command, more arguments expected: " + reader.getString());
                    continue;
                }
                reader.skip();
                Match<S> match = parseChildren(next, reader, source, childArguments, failure);
                if (match != null) {
                    return match;
                }
            }
        }
        return null;
    }

    private static String firstWord(String input, int from) {
        int end = input.indexOf(' ', from);
        return end < 0 ? input.substring(from) : input.substring(from, end);
    }
}
