/*
 * Gives an entity's width and height and turns a position into its bounding box.
 */
package dev.alrabex.mcapi.entity;

import dev.alrabex.mcapi.core.MCAABB;
import dev.alrabex.mcapi.core.MCVec3;

public interface MCEntityDimensions {
    float width();
    float height();
    MCAABB makeBoundingBox(MCVec3 pos);
}
