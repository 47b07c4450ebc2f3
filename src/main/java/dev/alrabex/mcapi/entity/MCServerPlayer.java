/*
 * A player that also exposes its server level, while its connection stays an untyped Object.
 */
package dev.alrabex.mcapi.entity;

import dev.alrabex.mcapi.world.MCServerLevel;

public interface MCServerPlayer extends MCPlayer {

    MCServerLevel serverLevel();

    @Override
    Object getConnection();
}
