// Stand-in for the game's class_2481 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public class class_2481 extends class_2514 {
    private final byte value;

    private class_2481(byte value) { this.value = value; }

    public static class_2481 of(byte value) { return new class_2481(value); }

    @Override
    public Number number() { return value; }

    @Override
    public byte typeId() { return 1; }

    @Override
    public void write(DataOutput out) throws IOException { out.writeByte(value); }

    public static class_2481 method_23234(boolean value) { return of((byte) (value ? 1 : 0)); }
}
