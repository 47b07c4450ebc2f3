/*
 * Horizontal text alignment options: left, center or right.
 */
package dev.alrabex.common.enums;

public enum TextXAlignment {
    LEFT,
    CENTER,
    RIGHT
}
