/*
 * Defines an integer block position; the factory of() returns anonymous implementations that keep
 * x, y and z in final fields. Equality compares coordinates through the getters, so positions with
 * the same x, y and z are equal whichever implementation made them. below() and above() return
 * views shifted by one on y that hand equality, hashing and further moves to a fresh position
 * built by of(). containing() turns real coordinates into a block position by flooring each axis.
 */
package dev.alrabex.mcapi.core;

/**
 * An immutable integer block position in a level, mirroring
 * {@code net.minecraft.core.BlockPos}: floor-based {@code containing},
 * named-axis offsets, and relative {@code offset}.
 */
public interface MCBlockPos {

    int getX();

    int getY();

    int getZ();

    /** Returns this position unchanged ({@code BlockPos.immutable()}); already value-immutable. */
    MCBlockPos immutable();

    MCBlockPos below();

    MCBlockPos above();

    MCBlockPos offset(int dx, int dy, int dz);

    /** Creates a position from integer coordinates. */
    static MCBlockPos of(int x, int y, int z) {
        return new MCBlockPos() {
            private final int px = x;
            private final int py = y;
            private final int pz = z;

            @Override public int getX() { return px; }
            @Override public int getY() { return py; }
            @Override public int getZ() { return pz; }

            // Returns the same object, because no method changes the stored coordinates.
            @Override
            public MCBlockPos immutable() { return this; }

            // Returns a view one block lower. Its own below() builds of(x, y - 1, z) and steps
            // again, so of(0, 5, 0).below().below() has y 3.
            @Override
            public MCBlockPos below() {
                return new MCBlockPos() {
                    @Override public int getX() { return px; }
                    @Override public int getY() { return py - 1; }
                    @Override public int getZ() { return pz; }
                    @Override public MCBlockPos immutable() { return this; }
                    @Override public MCBlockPos below() { return MCBlockPos.of(px, py - 1, pz).below(); }
                    @Override public MCBlockPos above() { return MCBlockPos.of(px, py - 1, pz).above(); }
                    @Override public MCBlockPos offset(int dx, int dy, int dz) { return MCBlockPos.of(px + dx, py - 1 + dy, pz + dz); }
                    // Equality and hashing go to an equal of() position, so the view matches
                    // of(px, py - 1, pz) as a set member or map key.
                    @Override public boolean equals(Object o) { return MCBlockPos.of(px, py - 1, pz).equals(o); }
                    @Override public int hashCode() { return MCBlockPos.of(px, py - 1, pz).hashCode(); }
                };
            }

            // Mirrors below() with y + 1; of(0, 5, 0).above().offset(1, 0, 0) gives (1, 6, 0).
            @Override
            public MCBlockPos above() {
                return new MCBlockPos() {
                    @Override public int getX() { return px; }
                    @Override public int getY() { return py + 1; }
                    @Override public int getZ() { return pz; }
                    @Override public MCBlockPos immutable() { return this; }
                    @Override public MCBlockPos below() { return MCBlockPos.of(px, py + 1, pz).below(); }
                    @Override public MCBlockPos above() { return MCBlockPos.of(px, py + 1, pz).above(); }
                    @Override public MCBlockPos offset(int dx, int dy, int dz) { return MCBlockPos.of(px + dx, py + 1 + dy, pz + dz); }
                    @Override public boolean equals(Object o) { return MCBlockPos.of(px, py + 1, pz).equals(o); }
                    @Override public int hashCode() { return MCBlockPos.of(px, py + 1, pz).hashCode(); }
                };
            }

            @Override
            public MCBlockPos offset(int dx, int dy, int dz) {
                return MCBlockPos.of(px + dx, py + dy, pz + dz);
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                // Accepts any MCBlockPos, including the below/above views, and compares through
                // their getters.
                if (!(o instanceof MCBlockPos)) return false;
                MCBlockPos other = (MCBlockPos) o;
                return px == other.getX() && py == other.getY() && pz == other.getZ();
            }

            @Override
            public int hashCode() {
                // For example, of(1, 2, 3) hashes to (1 * 31 + 2) * 31 + 3 = 1026; the int
                // arithmetic wraps on overflow.
                return (px * 31 + py) * 31 + pz;
            }

            @Override
            public String toString() {
                return "MCBlockPos{x=" + px + ", y=" + py + ", z=" + pz + "}";
            }
        };
    }

    /** Mirrors {@code BlockPos.containing(double, double, double)} using floor. */
    static MCBlockPos containing(double x, double y, double z) {
        return of(floor(x), floor(y), floor(z));
    }

    /**
     * A cast to int drops the fraction toward zero, so negative fractions are stepped down by one:
     * -0.5 casts to 0, is less than 0 and becomes -1. 2.7 gives 2, and whole values such as -3.0
     * stay -3.
     */
    private static int floor(double value) {
        int i = (int) value;
        return value < i ? i - 1 : i;
    }
}
