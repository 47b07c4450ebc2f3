/*
 * Declares reads and writes of primitives, UTF strings and byte arrays on a packet buffer.
 * wrappedBuffer obtains an implementation through the runtime by naming its class and method.
 */
package dev.alrabex.mcapi.network;

import dev.alrabex.mcapi.MCApiRuntime;

/**
 * Abstract Minecraft buffer for network packets.
 */
public interface MCFriendlyByteBuf {

    int readInt();

    long readLong();

    double readDouble();

    String readUtf();

    String readUtf(int maxLength);

    void writeInt(int value);

    void writeLong(long value);

    void writeDouble(double value);

    void writeUtf(String value);

    byte readByte();

    void writeByte(int value);

    boolean readBoolean();

    void writeBoolean(boolean value);

    byte[] readByteArray();

    void writeBytes(byte[] bytes);

    static MCFriendlyByteBuf wrappedBuffer(byte[] data) {
        // The target is named only by strings, so renaming that class or its static wrappedBuffer
        // method fails only when this is called. The result is cast to the interface.
        return (MCFriendlyByteBuf) MCApiRuntime.invokeStaticSingleArg(
                "dev.alrabex.mc.impl.network.MCFriendlyByteBufImpl", "wrappedBuffer", data);
    }
}
