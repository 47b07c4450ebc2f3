/*
 * Wraps a class_2540 and forwards each read and write of the MCFriendlyByteBuf interface to it:
 * int, long, double, byte and boolean calls go to the same-named buffer methods, while string and
 * byte-array calls go to numbered class_2540 methods. Reads consume bytes in the order they were
 * written, so a caller must read values back in the same order and with the same types it used to
 * write them.
 */
package dev.alrabex.mc.impl.network;

import dev.alrabex.mcapi.network.MCFriendlyByteBuf;

import io.netty.buffer.Unpooled;

import net.minecraft.class_2540;

public class MCFriendlyByteBufImpl implements MCFriendlyByteBuf {

    private final class_2540 inner;

    public MCFriendlyByteBufImpl(class_2540 inner) {
        this.inner = inner;
    }

    /**
     * Returns null for a null buffer instead of wrapping it, so a possibly absent buffer can be
     * passed straight through.
     */
    public static MCFriendlyByteBufImpl fromReal(class_2540 inner) {
        return inner == null ? null : new MCFriendlyByteBufImpl(inner);
    }

    public class_2540 inner() {
        return inner;
    }

    @Override public int readInt() { return inner.readInt(); }
    @Override public long readLong() { return inner.readLong(); }
    @Override public double readDouble() { return inner.readDouble(); }
    @Override public String readUtf() { return inner.method_19772(); }
    @Override public String readUtf(int maxSize) { return inner.method_10800(maxSize); }

    @Override public void writeInt(int value) { inner.writeInt(value); }
    @Override public void writeLong(long value) { inner.writeLong(value); }
    @Override public void writeDouble(double value) { inner.writeDouble(value); }
    @Override public void writeUtf(String value) { inner.method_10814(value); }

    @Override public byte readByte() { return inner.readByte(); }
    /**
     * Takes an int, as Netty's writeByte does, and only the low 8 bits are written; for example
     * 300 is stored as 44.
     */
    @Override public void writeByte(int value) { inner.writeByte(value); }
    @Override public boolean readBoolean() { return inner.readBoolean(); }
    @Override public void writeBoolean(boolean value) { inner.writeBoolean(value); }
    @Override public byte[] readByteArray() { return inner.method_10795(); }
    @Override public void writeBytes(byte[] bytes) { inner.writeBytes(bytes); }

    /**
     * Unpooled.wrappedBuffer shares the array rather than copying it, so later changes to data
     * show up in reads. The reader index starts at 0 and the writer index at data.length, so the
     * whole array is readable at once.
     */
    public static MCFriendlyByteBuf wrappedBuffer(byte[] data) {
        return new MCFriendlyByteBufImpl(new class_2540(Unpooled.wrappedBuffer(data)));
    }
}
