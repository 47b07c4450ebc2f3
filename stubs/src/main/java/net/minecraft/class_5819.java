// Stand-in for the game's class_5819 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.Random;

/** A source of random numbers, seeded or not. */
public class class_5819 {
    private final Random random;

    private class_5819(Random random) {
        this.random = random;
    }

    public static class_5819 method_43047() { return new class_5819(new Random()); }

    public static class_5819 method_43049(long seed) { return new class_5819(new Random(seed)); }

    public int method_43048(int bound) { return random.nextInt(bound); }

    public long method_43055() { return random.nextLong(); }

    public boolean method_43056() { return random.nextBoolean(); }

    public float method_43057() { return random.nextFloat(); }

    public double method_43058() { return random.nextDouble(); }
}
