/*
 * Holds everything known when an item is used on a block: the level, player, hand and hit result,
 * the clicked position, face and exact point, and the item in hand.
 */
package dev.alrabex.mcapi.item;

import dev.alrabex.mcapi.core.MCBlockPos;
import dev.alrabex.mcapi.core.MCDirection;
import dev.alrabex.mcapi.core.MCVec3;
import dev.alrabex.mcapi.entity.MCPlayer;
import dev.alrabex.mcapi.world.MCInteractionHand;
import dev.alrabex.mcapi.world.MCLevel;
import dev.alrabex.mcapi.world.phys.MCBlockHitResult;

public interface MCUseOnContext {

    MCLevel getLevel();
    MCPlayer getPlayer();
    MCInteractionHand getHand();
    MCBlockHitResult getHitResult();
    MCBlockPos getClickedPos();
    MCDirection getClickedFace();
    MCVec3 getClickLocation();

    MCItemStack getItemInHand();
}
