/*
 * Hit result for a block: the block's position, a direction and the exact location of the hit.
 */
package dev.alrabex.mcapi.world.phys;

import dev.alrabex.mcapi.core.MCBlockPos;
import dev.alrabex.mcapi.core.MCDirection;
import dev.alrabex.mcapi.core.MCVec3;

public interface MCBlockHitResult extends MCHitResult {
	MCBlockPos getBlockPos();

	MCDirection getDirection();

	MCVec3 getLocation();
}
