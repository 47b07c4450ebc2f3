// Stand-in for the game's class_2503 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public class class_2503 extends class_2514 {
    private final long value;

    private class_2503(long value) { this.value = value; }

    public static class_2503 method_23251(long value) { return new class_2503(value); }

    @Override
    public Number number() { return value; }

    @Override
    public byte typeId() { return 4; }

    @Override
    public void write(DataOutput out) throws IOException { out.writeLong(value); }
}
