// Stand-in for the game's class_2494 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public class class_2494 extends class_2514 {
    private final float value;

    private class_2494(float value) { this.value = value; }

    public static class_2494 of(float value) { return new class_2494(value); }

    @Override
    public Number number() { return value; }

    @Override
    public byte typeId() { return 5; }

    @Override
    public void write(DataOutput out) throws IOException { out.writeFloat(value); }
}
