/*
 * Adds door behaviour to a block: reads the open flag from a state and sets it at a position in a
 * level.
 */
package dev.alrabex.mcapi.block;

import dev.alrabex.mcapi.core.MCBlockPos;
import dev.alrabex.mcapi.world.MCLevel;

public interface MCDoorBlock extends MCBlock {
    boolean isOpen(MCBlockState state);

    void setOpen(MCLevel level, MCBlockState state, MCBlockPos pos, boolean open);
}
