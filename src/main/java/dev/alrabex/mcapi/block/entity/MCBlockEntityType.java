/*
 * Identifies a block entity type by registry name and builds an instance for a given position and
 * block state, returned as the caller's requested type T.
 */
package dev.alrabex.mcapi.block.entity;

import dev.alrabex.mcapi.block.MCBlockState;
import dev.alrabex.mcapi.core.MCBlockPos;
import dev.alrabex.mcapi.core.MCResourceLocation;

public interface MCBlockEntityType {
    MCResourceLocation getRegistryName();

    <T extends MCBlockEntity> T create(MCBlockPos pos, MCBlockState state);
}
