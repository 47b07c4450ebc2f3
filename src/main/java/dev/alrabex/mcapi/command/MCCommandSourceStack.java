package dev.alrabex.mcapi.command;

import dev.alrabex.mcapi.core.MCVec3;
import dev.alrabex.mcapi.entity.MCEntity;
import dev.alrabex.mcapi.entity.MCPlayer;
import dev.alrabex.mcapi.world.MCLevel;

/**
 * The source running a command, mirroring the accessors a mod reads off
 * {@code net.minecraft.commands.CommandSourceStack}:
 * <ul>
 *   <li>{@link #getLevel()} — {@code CommandSourceStack.getLevel()}</li>
 *   <li>{@link #getPlayer()} — {@code CommandSourceStack.getPlayer()} (null if
 *       not executed by a player)</li>
 *   <li>{@link #getEntity()} — {@code CommandSourceStack.getEntity()}</li>
 *   <li>{@link #getPosition()} — {@code CommandSourceStack.getPosition()}</li>
 *   <li>{@link #hasPermission(int)} — {@code CommandSourceStack.hasPermission(int)}</li>
 *   <li>{@link #getDisplayName()} — {@code CommandSourceStack.getDisplayName()}
 *       (an engine-shaped {@code Component}, returned opaque)</li>
 * </ul>
 */
public interface MCCommandSourceStack {

    /** Mirrors {@code CommandSourceStack.getLevel()}. */
    MCLevel getLevel();

    /** Mirrors {@code CommandSourceStack.getPlayer()}; null unless executed by a player. */
    MCPlayer getPlayer();

    /** Mirrors {@code CommandSourceStack.getEntity()}. */
    MCEntity getEntity();

    /** Mirrors {@code CommandSourceStack.getPosition()}. */
    MCVec3 getPosition();

    /** Mirrors {@code CommandSourceStack.hasPermission(int)}. */
    boolean hasPermission(int level);

    /**
     * Mirrors {@code CommandSourceStack.getDisplayName()}. Returned as the
     * engine-shaped message component (opaque).
     */
    Object getDisplayName();
}
