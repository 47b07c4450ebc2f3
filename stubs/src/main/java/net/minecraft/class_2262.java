// Stand-in for the game's class_2262 (intermediary name); plain state, not the game's code.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A block position argument: three integers, each absolute or "~"/"~N" relative to the source. */
public class class_2262 implements ArgumentType<class_2277.Coordinates> {
    public static class_2262 method_9698() { return new class_2262(); }

    public static class_2338 method_9696(CommandContext<class_2168> context, String name) {
        class_243 p = context.getArgument(name, class_2277.Coordinates.class).resolve(context.getSource().method_9222());
        return new class_2338((int) Math.floor(p.field_1352), (int) Math.floor(p.field_1351), (int) Math.floor(p.field_1350));
    }

    @Override
    public class_2277.Coordinates parse(StringReader reader) throws CommandSyntaxException {
        return class_2277.readCoordinates(reader, true);
    }
}
