package dev.alrabex.mcapi.core;

/** An immutable three-component double vector, mirroring {@code net.minecraft.world.phys.Vec3}. */
public interface MCVec3 {

    double x();

    double y();

    double z();

    /** Creates a vector from its three components. */
    static MCVec3 of(double x, double y, double z) {
        return new MCVec3() {
            @Override public double x() { return x; }
            @Override public double y() { return y; }
            @Override public double z() { return z; }

            @Override
            public String toString() {
                return "MCVec3{x=" + x + ", y=" + y + ", z=" + z + "}";
            }
        };
    }
}
