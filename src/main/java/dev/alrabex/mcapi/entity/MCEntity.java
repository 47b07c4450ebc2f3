/*
 * Gives read and write access to an entity's position, motion, rotation, bounds, identity and
 * level, with no behaviour of its own; the living and projectile contracts extend it.
 */
package dev.alrabex.mcapi.entity;

import dev.alrabex.mcapi.core.MCAABB;
import dev.alrabex.mcapi.core.MCBlockPos;
import dev.alrabex.mcapi.core.MCVec3;
import dev.alrabex.mcapi.world.MCLevel;

import java.util.UUID;

public interface MCEntity {

    double getX();
    double getY();
    double getZ();

    MCVec3 position();

    MCVec3 getDeltaMovement();
    void setDeltaMovement(MCVec3 velocity);

    MCAABB getBoundingBox();

    int getId();

    UUID getUUID();

    MCBlockPos blockPosition();

    MCLevel level();

    void setYRot(float yRot);
    void setXRot(float xRot);

    float getYRot();
    float getXRot();

    boolean isAlive();
}
