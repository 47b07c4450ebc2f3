// Stand-in for the game's class_2489 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public class class_2489 extends class_2514 {
    private final double value;

    private class_2489(double value) { this.value = value; }

    public static class_2489 method_23241(double value) { return new class_2489(value); }

    @Override
    public Number number() { return value; }

    @Override
    public byte typeId() { return 6; }

    @Override
    public void write(DataOutput out) throws IOException { out.writeDouble(value); }
}
