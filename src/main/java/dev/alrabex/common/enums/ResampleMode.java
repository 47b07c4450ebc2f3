/*
 * Two resampling modes, DEFAULT and PIXELATED.
 */
package dev.alrabex.common.enums;

public enum ResampleMode {
    DEFAULT,
    PIXELATED
}
