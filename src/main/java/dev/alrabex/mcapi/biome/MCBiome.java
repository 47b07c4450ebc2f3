/*
 * Exposes a biome's integer base temperature, its float temperature at a given block position, and
 * its resource location.
 */
package dev.alrabex.mcapi.biome;

import dev.alrabex.mcapi.core.MCBlockPos;
import dev.alrabex.mcapi.core.MCResourceLocation;

public interface MCBiome {

    int getBaseTemperature();

    float getTemperature(MCBlockPos pos);

    MCResourceLocation getBiomeLocation();

}
