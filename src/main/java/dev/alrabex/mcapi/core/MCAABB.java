package dev.alrabex.mcapi.core;

/** An axis-aligned box between two corners, mirroring {@code net.minecraft.world.phys.AABB}. */
public interface MCAABB {

    double minX();

    double minY();

    double minZ();

    double maxX();

    double maxY();

    double maxZ();

    /** Returns a box grown by {@code amount} on every side; a negative amount shrinks it. */
    MCAABB inflate(double amount);
}
