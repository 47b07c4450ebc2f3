// Stand-in for the game's class_2277 (intermediary name); plain state, not the game's code.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A position argument: three numbers, each absolute or "~"/"~N" relative to the source. */
public class class_2277 implements ArgumentType<class_2277.Coordinates> {
    /** Three coordinates as typed; relative ones are offsets from the source's position. */
    public record Coordinates(double x, boolean relX, double y, boolean relY, double z, boolean relZ) {
        public class_243 resolve(class_243 origin) {
            return new class_243(relX ? origin.field_1352 + x : x, relY ? origin.field_1351 + y : y, relZ ? origin.field_1350 + z : z);
        }
    }

    public static class_2277 method_9737() { return new class_2277(); }

    public static class_243 method_9736(CommandContext<class_2168> context, String name) {
        return context.getArgument(name, Coordinates.class).resolve(context.getSource().method_9222());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        // This stub keeps absolute numbers exactly as typed, while the game centres a whole x or z
        // on its block (1 becomes 1.5) and also accepts ^ local coordinates.
        return readCoordinates(reader, false);
    }

    static Coordinates readCoordinates(StringReader reader, boolean integers) throws CommandSyntaxException {
        double[] v = new double[3];
        boolean[] rel = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') throw new CommandSyntaxException("Incomplete (expected 3 coordinates)");
                reader.skip();
            }
            if (reader.canRead() && reader.peek() == '~') {
                reader.skip();
                rel[i] = true;
                v[i] = reader.canRead() && reader.peek() != ' ' ? readNumber(reader, integers) : 0;
            } else {
                v[i] = readNumber(reader, integers);
            }
        }
        return new Coordinates(v[0], rel[0], v[1], rel[1], v[2], rel[2]);
    }

    private static double readNumber(StringReader reader, boolean integer) throws CommandSyntaxException {
        return integer ? reader.readInt() : reader.readDouble();
    }
}
