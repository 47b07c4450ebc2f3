/*
 * Adapts a class_2338 position to MCBlockPos. The coordinate getters call through to the wrapped
 * object. Each movement method passes the position the wrapped object returns through fromReal, so
 * the result is a new adapter. equals and hashCode use only the three coordinates, so equality
 * does not depend on which MCBlockPos implementation sits on either side.
 */
package dev.alrabex.mc.impl.core;

import dev.alrabex.mcapi.core.MCBlockPos;

import net.minecraft.class_2338;

public final class MCBlockPosImpl implements MCBlockPos {
    private final class_2338 inner;

    public MCBlockPosImpl(class_2338 inner) { this.inner = inner; }
    public static MCBlockPosImpl fromReal(class_2338 inner) { return inner == null ? null : new MCBlockPosImpl(inner); }
    public class_2338 inner() { return inner; }

    @Override public int getX() { return inner.method_10263(); }
    @Override public int getY() { return inner.method_10264(); }
    @Override public int getZ() { return inner.method_10260(); }

    @Override public MCBlockPos immutable() { return fromReal(inner.method_10062()); }
    @Override public MCBlockPos below() { return fromReal(inner.method_10074()); }
    @Override public MCBlockPos above() { return fromReal(inner.method_10084()); }
    @Override public MCBlockPos offset(int dx, int dy, int dz) { return fromReal(inner.method_10069(dx, dy, dz)); }

    /**
     * Equal to any MCBlockPos with the same three coordinates, matching MCBlockPos.of, so the two
     * kinds can share map keys.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MCBlockPos other)) return false;
        return getX() == other.getX() && getY() == other.getY() && getZ() == other.getZ();
    }

    /**
     * Built from the coordinates alone, so any equal MCBlockPos must use the same formula for map
     * keys to match. For example, (1, 2, 3) gives (1*31 + 2)*31 + 3 = 1026.
     */
    @Override
    public int hashCode() { return (getX() * 31 + getY()) * 31 + getZ(); }

    @Override
    public String toString() { return "MCBlockPos{x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "}"; }
}
