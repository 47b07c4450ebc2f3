/*
 * Builds and reads framed payloads that begin with a one-byte packet type, one of the TYPE_
 * constants, followed by a body. createPayload allocates the buffer, writes the type, and lets the
 * caller's writer fill in the rest. writeArgumentList and readArgumentList pass a count-prefixed
 * list of values through MLuaNetworkSerializer.
 */
package dev.alrabex.minecraft.network;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_2540;

public final class MLuaNetworkWireCodec {
    public static final int TYPE_NETWORK = 0;
    public static final int TYPE_RELOAD = 1;
    public static final int TYPE_CLIENT_COMMAND = 2;
    public static final int TYPE_ANIMATION_SYNC = 3;
    public static final int TYPE_HANDSHAKE = 4;
    public static final int TYPE_DATA_SYNC = 5;

    public static final int MAX_ARGUMENTS = 64;

    private MLuaNetworkWireCodec() {
    }

    /**
     * On success the returned buffer belongs to the caller. If the writer throws, the buffer is
     * released in finally before the exception propagates, so a failed build does not keep the
     * buffer.
     */
    public static class_2540 createPayload(int packetType, Consumer<class_2540> writer) {
        class_2540 buf = new class_2540(Unpooled.buffer());
        boolean ok = false;
        try {
            buf.writeByte(packetType);
            writer.accept(buf);
            ok = true;
            return buf;
        } finally {
            if (!ok) {
                buf.release();
            }
        }
    }

    public static void writeArgumentList(class_2540 buf, List<MLuaNetworkValue> arguments) {
        buf.method_10804(arguments.size());
        for (MLuaNetworkValue value : arguments) {
            MLuaNetworkSerializer.writePacketValue(value, buf);
        }
    }

    public static List<MLuaNetworkValue> readArgumentList(class_2540 buf) {
        int count = buf.method_10816();
        // Only the reading side checks the count here; a negative count or one over 64 rejects the
        // payload before the list is allocated.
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
