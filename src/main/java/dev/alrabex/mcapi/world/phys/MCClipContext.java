/*
 * Parameters for a ray cast between two points, saying which block shape counts as a collision and
 * how fluids are treated.
 */
package dev.alrabex.mcapi.world.phys;

import dev.alrabex.mcapi.core.MCVec3;

public interface MCClipContext {
	MCVec3 getFrom();

	MCVec3 getTo();

	MCClipContext.CollisionBlock getCollisionBlock();

	MCClipContext.Fluid getFluid();

	enum CollisionBlock {
		COLLIDER,
		VISUAL,
		FALLDAMAGE
	}

	enum Fluid {
		NONE,
		SOURCE_ONLY,
		ANY
	}

	/**
	 * Captures all four arguments in an anonymous instance without validation, so a null argument
	 * comes back as null from its getter.
	 */
	static MCClipContext create(MCVec3 from, MCVec3 to, MCClipContext.CollisionBlock block, MCClipContext.Fluid fluid) {
		return new MCClipContext() {
			@Override
			public MCVec3 getFrom() {
				return from;
			}

			@Override
			public MCVec3 getTo() {
				return to;
			}

			@Override
			public MCClipContext.CollisionBlock getCollisionBlock() {
				return block;
			}

			@Override
			public MCClipContext.Fluid getFluid() {
				return fluid;
			}
		};
	}
}
