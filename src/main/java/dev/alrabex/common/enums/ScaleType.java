/*
 * Three scaling modes for content: STRETCH, SLICE and TILE.
 */
package dev.alrabex.common.enums;

public enum ScaleType {
    STRETCH,
    SLICE,
    TILE
}
