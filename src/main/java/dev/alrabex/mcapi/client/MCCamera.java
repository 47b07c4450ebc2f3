/*
 * Reports the camera's position, its x and y rotations, and which of three perspective modes is
 * active.
 */
package dev.alrabex.mcapi.client;

import dev.alrabex.mcapi.core.MCVec3;

public interface MCCamera {
    MCVec3 getPosition();

    float getXRot();

    float getYRot();

    MCCameraType getCameraType();

    enum MCCameraType {
        FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT
    }
}
