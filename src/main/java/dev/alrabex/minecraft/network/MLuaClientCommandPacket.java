/*
 * Round-trips a client command: encode writes the name (128-character limit), the argument count
 * and each value through MLuaNetworkSerializer. The buffer constructor reads them back in that
 * order.
 */
package dev.alrabex.minecraft.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;

/** Carries a client command name and its arguments.
 *
 * <p>Packet layout:
 * <pre>
 *   string(128)  commandName
 *   varint       argumentCount (0..64)
 *   value[]      arguments
 * </pre>
 */
public record MLuaClientCommandPacket(String commandName, List<MLuaNetworkValue> arguments) {
    /**
     * Enforced only in readArguments; encode writes any list size, so a 65-argument packet encodes
     * but the reader rejects it.
     */
    private static final int MAX_ARGUMENTS = 64;

    public MLuaClientCommandPacket(class_2540 buf) {
        this(buf.method_10800(128), readArguments(buf));
    }

    public void encode(class_2540 buf) {
        buf.method_10788(commandName, 128);
        buf.method_10804(arguments.size());
        for (MLuaNetworkValue arg : arguments) {
            MLuaNetworkSerializer.writePacketValue(arg, buf);
        }
    }

    /**
     * A negative count or one above 64 throws before any value is read, so nothing is partly
     * consumed into a list.
     */
    private static List<MLuaNetworkValue> readArguments(class_2540 buf) {
        int count = buf.method_10816();
        if (count < 0 || count > MAX_ARGUMENTS) {
            throw new IllegalArgumentException("[MLua] Invalid network argument count: " + count);
        }
        List<MLuaNetworkValue> arguments = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            arguments.add(MLuaNetworkSerializer.readPacketValue(buf));
        }
        return arguments;
    }
}
