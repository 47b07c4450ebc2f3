/*
 * Vertical text alignment options: top, center or bottom.
 */
package dev.alrabex.common.enums;

public enum TextYAlignment {
    TOP,
    CENTER,
    BOTTOM
}
