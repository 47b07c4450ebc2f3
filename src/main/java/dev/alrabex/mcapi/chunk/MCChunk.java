/*
 * Gives access to one chunk: block states read by x, y, z or by position, the chunk's own x and z,
 * its owning level, biome lookup and block-state writes.
 */
package dev.alrabex.mcapi.chunk;

import dev.alrabex.mcapi.block.MCBlockState;
import dev.alrabex.mcapi.core.MCBlockPos;
import dev.alrabex.mcapi.world.MCLevel;

public interface MCChunk {
    MCBlockState getBlockState(int x, int y, int z);

    MCBlockState getBlockState(MCBlockPos pos);

    int getX();

    int getZ();

    MCLevel getLevel();

    Object getBiome(int x, int y, int z);

    void setBlockState(MCBlockPos pos, MCBlockState state, boolean flags);
}
