/*
 * Fixed set of body poses an entity can take, such as standing, sleeping or swimming.
 */
package dev.alrabex.mcapi.entity;

public enum MCPose {
    STANDING, FALL_FLYING, SLEEPING, SWIMMING, SPIN_ATTACK, CROUCHING, LONG_JUMPING
}
