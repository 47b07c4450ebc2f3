// Stand-in for the game's class_2186 (intermediary name); plain state, not the game's code.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * A player argument: a player name, or @s (the source's player), @p (the nearest player), @r (a
 * random player), @a (every player; not allowed where one player is expected).
 */
public class class_2186 implements ArgumentType<class_2186.Selector> {
    private final boolean single;

    private class_2186(boolean single) {
        this.single = single;
    }

    /** What was typed, resolved against the source when the command runs. */
    public record Selector(String token, boolean single) {
        public List<class_3222> resolve(class_2168 source) throws CommandSyntaxException {
            List<class_3222> online = source.method_9211().method_3760().method_14571();
            List<class_3222> found = new ArrayList<>();
            switch (token) {
                case "@s" -> {
                    if (source.method_44023() != null) found.add(source.method_44023());
                }
                case "@a" -> found.addAll(online);
                case "@p" -> online.stream()
                        .min(Comparator.comparingDouble(p -> p.method_19538().method_1025(source.method_9222())))
                        .ifPresent(found::add);
                case "@r" -> {
                    if (!online.isEmpty()) found.add(online.get(ThreadLocalRandom.current().nextInt(online.size())));
                }
                default -> {
                    class_3222 player = source.method_9211().method_3760().method_14566(token);
                    if (player != null) found.add(player);
                }
            }
            if (found.isEmpty()) throw new CommandSyntaxException("No player was found");
            return found;
        }
    }

    public static class_2186 method_9305() { return new class_2186(true); }

    public static class_2186 method_9308() { return new class_2186(false); }

    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, Selector.class).resolve(context.getSource()).get(0);
    }

    public static Collection<class_3222> method_9312(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, Selector.class).resolve(context.getSource());
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String token = reader.getString().substring(start, reader.getCursor());
        boolean selector = token.startsWith("@");
        // Only @s, @p, @r, @a with nothing after them, and plain names of 1 to 16 letters, digits
        // or underscores, parse in this stub; the game also takes a UUID and selector arguments in
        // brackets such as @a[limit=1].
        if (token.isEmpty() || (selector && !List.of("@s", "@p", "@r", "@a").contains(token))
                || (!selector && !token.matches("[A-Za-z0-9_]{1,16}"))) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Invalid player name or selector: " + token);
        }
        if (single && token.equals("@a")) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Only one player is allowed, but the provided selector allows more than one");
        }
        return new Selector(token, single);
    }
}
