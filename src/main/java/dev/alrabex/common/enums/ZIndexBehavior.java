/*
 * Two z-index ordering modes, GLOBAL and SIBLING.
 */
package dev.alrabex.common.enums;

public enum ZIndexBehavior {
    GLOBAL,
    SIBLING
}
