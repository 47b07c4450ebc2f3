/*
 * Represents data attached to a block: it exposes its position and state, saves to and loads from
 * a compound tag, and can be marked changed.
 */
package dev.alrabex.mcapi.block.entity;

import dev.alrabex.mcapi.block.MCBlockState;
import dev.alrabex.mcapi.core.MCBlockPos;
import dev.alrabex.mcapi.nbt.MCCompoundTag;

public interface MCBlockEntity {
    MCBlockPos getBlockPos();

    MCBlockState getBlockState();

    MCCompoundTag saveWithFullMetadata();

    void load(MCCompoundTag tag);

    void setChanged();
}
