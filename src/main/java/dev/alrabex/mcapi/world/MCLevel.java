/*
 * World access interface: reading and writing block states, destroying blocks, block entities,
 * entity queries inside a box, biome, difficulty, ray clipping, day and game time, and which side
 * the level runs on.
 */
package dev.alrabex.mcapi.world;

import dev.alrabex.mcapi.MCApiRuntime;
import dev.alrabex.mcapi.biome.MCBiome;
import dev.alrabex.mcapi.block.MCBlockState;
import dev.alrabex.mcapi.block.entity.MCBlockEntity;
import dev.alrabex.mcapi.core.MCAABB;
import dev.alrabex.mcapi.core.MCBlockPos;
import dev.alrabex.mcapi.entity.MCEntity;
import dev.alrabex.mcapi.world.phys.MCClipContext;
import dev.alrabex.mcapi.world.phys.MCHitResult;

import java.util.List;
import java.util.function.Predicate;

public interface MCLevel {
	MCBlockState getBlockState(MCBlockPos pos);

	boolean setBlock(MCBlockPos pos, MCBlockState state, int flags);

	boolean destroyBlock(MCBlockPos pos, boolean dropBlock);

	MCBlockEntity getBlockEntity(MCBlockPos pos);

	List<MCEntity> getEntities(MCEntity except, MCAABB area);

	<T extends MCEntity> List<T> getEntitiesOfClass(Class<T> clazz, MCAABB area, Predicate<? super T> predicate);

	MCBiome getBiome(MCBlockPos pos);

	MCDifficulty getDifficulty();

	Object dimension();

	/**
	 * The old and new states are passed explicitly rather than read from the level.
	 */
	void sendBlockUpdated(MCBlockPos pos, MCBlockState oldState, MCBlockState newState, int flags);

	/**
	 * Ray cast between the context's two points; getType on the result tells a miss from a block
	 * or entity hit.
	 */
	MCHitResult clip(MCClipContext context);

	long getDayTime();

	long getGameTime();

	boolean isClientSide();

	boolean isServerSide();

	/**
	 * Constructs nothing: it returns the level MCApiRuntime reports as current.
	 */
	static MCLevel create() {
		return MCApiRuntime.getCurrentLevel();
	}
}
