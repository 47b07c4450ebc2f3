// Stand-in for the game's class_2497 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public class class_2497 extends class_2514 {
    private final int value;

    private class_2497(int value) { this.value = value; }

    public static class_2497 of(int value) { return new class_2497(value); }

    @Override
    public Number number() { return value; }

    @Override
    public byte typeId() { return 3; }

    @Override
    public void write(DataOutput out) throws IOException { out.writeInt(value); }
}
