/*
 * Hit result that names the entity that was struck.
 */
package dev.alrabex.mcapi.world.phys;

import dev.alrabex.mcapi.entity.MCEntity;

public interface MCEntityHitResult extends MCHitResult {
	MCEntity getEntity();
}
