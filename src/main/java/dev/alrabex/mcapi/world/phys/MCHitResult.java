/*
 * Base hit result whose Type says whether a ray missed or hit a block or an entity.
 */
package dev.alrabex.mcapi.world.phys;

public interface MCHitResult {
	MCHitResult.Type getType();

	enum Type {
		MISS,
		BLOCK,
		ENTITY
	}
}
