/*
 * Wraps a biome object behind MCBiome, with both temperature getters reading the same float from
 * method_8712.
 */
package dev.alrabex.mc.impl.biome;

import dev.alrabex.mcapi.biome.MCBiome;
import dev.alrabex.mcapi.core.MCBlockPos;
import dev.alrabex.mcapi.core.MCResourceLocation;

import net.minecraft.class_1959;

public class MCBiomeImpl implements MCBiome {
    private final class_1959 inner;

    public MCBiomeImpl(class_1959 inner) {
        this.inner = inner;
    }

    public static MCBiomeImpl fromReal(class_1959 inner) {
        return inner == null ? null : new MCBiomeImpl(inner);
    }
    public class_1959 inner() { return inner; }

    @Override
    public int getBaseTemperature() {
        // The cast drops the fraction toward zero, so 0.8 becomes 0 and -0.5 becomes 0.
        return (int) inner.method_8712();
    }

    @Override
    public float getTemperature(MCBlockPos pos) {
        // The position argument is not read, so every position yields the same value.
        return inner.method_8712();
    }

    @Override
    public MCResourceLocation getBiomeLocation() {
        // 未实现，始终返回 null
        return null;
    }
}
