package dev.alrabex.mcapi.util;

/** A source of random numbers, mirroring {@code net.minecraft.util.RandomSource}. */
public interface MCRandomSource {

    /** A value from 0 (inclusive) to bound (exclusive). */
    int nextInt(int bound);

    double nextDouble();

    float nextFloat();

    long nextLong();

    boolean nextBoolean();
}
