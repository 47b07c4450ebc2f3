/*
 * An item tied to a block, which getBlock returns.
 */
package dev.alrabex.mcapi.item;

import dev.alrabex.mcapi.block.MCBlock;

public interface MCBlockItem extends MCItem {
    MCBlock getBlock();
}
